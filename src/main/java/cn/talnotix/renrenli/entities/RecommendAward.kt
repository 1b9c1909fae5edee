/*
 * Reward figures for the referral screen as Jackson reads them. The four amounts default to 0.0,
 * and list, read by OrderAwardParser, defaults to an empty list when the key is absent.
 */
package cn.talnotix.renrenli.entities

import cn.talnotix.renrenli.parser.OrderAwardParser

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Referral rewards: the amount of the chosen month and of all time, each with the part still
 * frozen, and the rewards of the chosen month.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RecommendAward {
    @JsonProperty("month_amount")
    var monthAmount: Double = 0.0

    @JsonProperty("total_amount")
    var totalAmount: Double = 0.0

    @JsonProperty("month_frozen")
    var monthFrozen: Double = 0.0

    @JsonProperty("total_frozen")
    var totalFrozen: Double = 0.0

    /**
     * The custom parser turns the "list" array into OrderAward objects. Without the key, the
     * emptyList() default remains.
     */
    @JsonProperty("list")
    @JsonDeserialize(using = OrderAwardParser::class)
    var list: List<OrderAward> = emptyList()
}
