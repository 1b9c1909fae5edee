/*
 * Team order counts as Jackson reads them. The four counts are Long and default to 0. list, read
 * by OrderRecordParser, holds the month's OrderInfo objects and defaults to an empty list.
 */
package cn.talnotix.renrenli.entities

import cn.talnotix.renrenli.parser.OrderRecordParser

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Orders of the user's team: counts of the chosen month and of all time, each with how many are
 * confirmed, and the orders of the chosen month.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RecommendOrder {
    @JsonProperty("month_count")
    var monthCount: Long = 0L

    @JsonProperty("month_confirmed")
    var monthConfirmed: Long = 0L

    @JsonProperty("total_count")
    var totalCount: Long = 0L

    @JsonProperty("total_confirmed")
    var totalConfirmed: Long = 0L

    /**
     * The custom parser builds OrderInfo objects from the "list" array. Without the key, the
     * emptyList() default remains.
     */
    @JsonProperty("list")
    @JsonDeserialize(using = OrderRecordParser::class)
    var list: List<OrderInfo> = emptyList()
}
