/*
 * Team figures as Jackson reads them. The total and the three per-level counts are Long and
 * default to 0. list, read by RecordUserParser, holds the RecordUser members and defaults to an
 * empty list.
 */
package cn.talnotix.renrenli.entities

import cn.talnotix.renrenli.parser.RecordUserParser

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The user's team in one month (month 0 = all): the member count, the count per level and the
 * members.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RecommendUser {
    @JsonProperty("count")
    var count: Long = 0L

    @JsonProperty("first_level")
    var firstLevel: Long = 0L

    @JsonProperty("second_level")
    var secondLevel: Long = 0L

    @JsonProperty("third_level")
    var thirdLevel: Long = 0L

    /**
     * The custom parser builds RecordUser objects from the "list" array. Without the key, the
     * emptyList() default remains.
     */
    @JsonProperty("list")
    @JsonDeserialize(using = RecordUserParser::class)
    var list: List<RecordUser> = emptyList()
}
