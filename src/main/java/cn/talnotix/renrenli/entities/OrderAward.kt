/*
 * One referral reward as Jackson reads it. Every property has a default, so keys the answer lacks
 * read as 0, false or "". The list of RecommendAward is made of these objects.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 推荐奖励：a reward from an order of a team member (MonthRecommandMoneyData). userType 1 = a
 * member recommended directly; amount is the order's amount, award the reward; frozen until the
 * order is finished. createTime is yyyy-MM-dd'T'HH:mm:ss.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OrderAward {
    @JsonProperty("user_type")
    var userType: Int = 0

    @JsonProperty("source")
    var source: String = ""

    @JsonProperty("amount")
    var amount: Double = 0.0

    @JsonProperty("frozen")
    var frozen: Boolean = false

    /**
     * Kept as the raw string with its 'T'; nothing here reformats it.
     */
    @JsonProperty("create_time")
    var createTime: String = ""

    @JsonProperty("award")
    var award: Double = 0.0
}
