/*
 * One order of the user's team as Jackson reads it. Each property has a default, so absent keys
 * read as 0 or "". RecommendOrder's list is made of these objects.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 推荐订单：an order bought by a member of the user's team (MonthRecommandOrderData). status 1 =
 * confirmed, 2 = waiting for confirmation. buyTime is yyyy-MM-dd'T'HH:mm:ss.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OrderInfo {
    @JsonProperty("status")
    var status: Int = 0

    @JsonProperty("order_no")
    var orderNo: String = ""

    @JsonProperty("user_name")
    var userName: String = ""

    /**
     * buyTime is kept as the raw string, 'T' included.
     */
    @JsonProperty("buy_time")
    var buyTime: String = ""

    @JsonProperty("money")
    var money: Double = 0.0
}
