/*
 * Retrofit declarations for TradeManager cart, order and payment calls. Every call is a GET taking
 * a mutable map whose entries Retrofit URL-encodes and appends to the query string. Order-creating
 * and paying calls therefore also carry their inputs in the URL.
 */
package unnamed

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface TradeApi {

    /**
     * Returns an HttpCall typed as String, like every call here, so callers get raw body text to
     * parse themselves.
     */
    @GET("TradeManager/CartList")
    fun getCartList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/AddGoodsToCart")
    fun addGoodsToCart(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/RemoveGoodsInCart")
    fun removeGoodsFromCart(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /**
     * This cart variant and createOrderFromGoods share the same shape; which one is called picks
     * the server route, not the params.
     */
    @GET("TradeManager/CreateOrderFromCart")
    fun createOrderFromCart(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/CreateOrderFromGoods")
    fun createOrderFromGoods(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/OrderDetail")
    fun getOrderDetail(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/FillReceiveInfo?")
    fun fillReceiveInfo(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/OrderList")
    fun getOrderList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/OrderListByStatus")
    fun getOrderListByStatus(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/SettleOrder")
    fun settleOrder(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/CancelOrder")
    fun cancelOrder(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/RefundOrder")
    fun refundOrder(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/PreOrderList")
    fun getPreOrderList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /**
     * ApplyPay and ApplyPayVer3 are separate server routes with the same query-map shape.
     */
    @GET("TradeManager/ApplyPay")
    fun applyPay(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("TradeManager/ApplyPayVer3")
    fun applyPayVer3(@QueryMap params: MutableMap<String, String>): HttpCall<String>
}
