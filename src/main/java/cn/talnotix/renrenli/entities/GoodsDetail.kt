/*
 * Maps a product's detail JSON into private backing fields and exposes them through read-only
 * getters, boolean queries and two mutable favourite flags. Keys missing from the JSON keep the
 * initial defaults, so numbers read as zero, strings as empty and the two visibility flags as
 * true. toCartGoods copies the shop, product, picture, price, postage and specification values
 * into a new CartGoods with a count of one. getReturnMoney derives the rebate from price and rate.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
//商品详情
class GoodsDetail {

    @JsonProperty("shop_type")
    val shopType = 0

    @JsonProperty("refund_data")
    val refundData = 0

    @JsonProperty("shop_id")
    val shopId = 0L

    @JsonProperty("id")
    val id = 0L

    @JsonProperty("pic_id")
    val picId = 0L

    @JsonProperty("sell_count")
    private val sellCountProperty = 0L

    @JsonProperty("inv_count")
    private val invCountProperty = 0L

    @JsonProperty("shop_fav_count")
    private val shopFavCountProperty = 0L

    @JsonProperty("price")
    private val priceProperty = 0.0

    @JsonProperty("local_price")
    private val localPriceProperty = 0.0

    @JsonProperty("return_money_rate")
    private val returnMoneyRateProperty = 0.0

    @JsonProperty("postage")
    private val postageProperty = 0.0

    @JsonProperty("discount")
    val discount = 0.0

    /**
     * Only read by isPlateReturnAtLeastDiscount, where it is compared with discount; no getter
     * exposes it.
     */
    @JsonProperty("plate_to_return_money")
    private val plateToReturnMoney = 0.0

    @JsonProperty("name")
    private var name = ""

    @JsonProperty("shop_name")
    private  val shopName: String = ""

    @JsonProperty("propaganda")
    private val propaganda = ""


    /**
     * Nullable with a null default, so toCartGoods may copy null into the cart item.
     */
    @JsonProperty("specification")
    private val specification: String?= null

    @JsonProperty("goods_info_html")
    private val goodsInfoHtmlProperty: String? = ""


    @JsonProperty("is_real")
    private val isReal = false

    @JsonProperty("is_can_not_refund")
    private val isCanNotRefund = false

    @JsonProperty("is_unuse_refund")
    private val isUnUseRefund = false

    @JsonProperty("is_bad_refund")
    private val isBadRefund = false

    @JsonProperty("is_quick_refund")
    private val isQuickRefund = false

    /**
     * True when the platform rebate is at least the discount, for example 3.0 against 2.5; with
     * both keys absent, 0.0 >= 0.0 is also true.
     */
    fun isPlateReturnAtLeastDiscount():Boolean
        = plateToReturnMoney >= discount

    fun isReal() = isReal

    fun isCanNotRefund()
            = isCanNotRefund

    fun isUnUseRefund()
            = isUnUseRefund

    fun isBadRefund()
            = isBadRefund

    fun isQuickRefund()
            = isQuickRefund

    /**
     * Unlike the other flags, these are var with setters, so the favourite state can change after
     * deserialization.
     */
    @JsonProperty("shopfav")
    private var shopFav = false
    @JsonProperty("goodsfav")
    private var goodsFav = false

    fun setShopFav(shopFav: Boolean) {
    this.shopFav = shopFav
    }

    fun isShopFav() = this.shopFav

    fun setGoodsFav(goodsFav: Boolean) {
        this.goodsFav = goodsFav
    }

    fun isGoodsFav() = this.goodsFav

    /**
     * Defaults to true, so when the JSON omits the key, sellCountVisible reports true.
     */
    @JsonProperty("sell_count_visible")
    private var sellCountVisibleProperty = true
    val sellCountVisible: Boolean
        get() = sellCountVisibleProperty

    @JsonProperty("inv_count_visible")
    private var invCountVisibleProperty = true
    val invCountVisible: Boolean
        get() = invCountVisibleProperty

    /**
     * 得到商品转换为购物车商品
     */
    fun toCartGoods() = CartGoods().run {
        // run uses the new CartGoods as its receiver, so unqualified names assign the cart item's
        // properties while this@GoodsDetail reads this product; the final this returns the cart
        // item.
        shopId = this@GoodsDetail.shopId
        shopName = this@GoodsDetail.shopName
        goodsId = this@GoodsDetail.id
        // A product converted here always enters the cart as a single unit.
        goodsCount = 1
        goodsName = this@GoodsDetail.name
        picId = this@GoodsDetail.picId
        postage = this@GoodsDetail.postage
        price = this@GoodsDetail.price
        specification = this@GoodsDetail.specification
        this
    }

    /**
     * 商品名称
     */

    fun getName() = this.name
    fun setName(name:String){
        this.name = name
    }

    //店铺名称
    fun getShopName(): String {
        return shopName
    }
    //得到商品宣传语
    fun getPropaganda(): String {
        return propaganda
    }
    //获取商品介绍Html
    val goodsInfoHtml: String?
        get() = goodsInfoHtmlProperty

    //获取商品销售数量
    val sellCount: Long
        get() = sellCountProperty

    //获取商品库存
    val invCount: Long
        get() = invCountProperty

    //获取收藏量
    val shopFavCount: Long
        get() = shopFavCountProperty

    //得到商品平台价格
    val price: Double
        get() = priceProperty

    val localPrice: Double
        get() = localPriceProperty

    //返利百分比
    val returnMoneyRate: Double
        get() = returnMoneyRateProperty

    //获取邮费
    val postage: Double
        get() = postageProperty

    //获取返利金额
    fun getReturnMoney(): Double {
        // Multiplies by the rate as a plain fraction: price 100.0 with rate 0.05 returns 5.0.
        return price * returnMoneyRate
    }
}
