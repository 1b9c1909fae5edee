/*
 * Binds the short product-listing fields from JSON with no derived values; absent keys leave the
 * ids and price at zero and the text empty.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
//商品简介
class GoodsSummary{
    @JsonProperty("goods_id")
    val goodsId:Long = 0

    @JsonProperty("pic_id")
    val picId:Long = 0

    @JsonProperty("goods_name")
    val goodsName = ""

    @JsonProperty("price")
    val price = 0.0

    @JsonProperty("propaganda")
    val propaganda = ""
}
