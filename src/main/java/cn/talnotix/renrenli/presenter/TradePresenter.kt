/*
 * Builds token-carrying API requests for cart, order and payment actions and passes each one, with
 * the caller's callbacks, to the inherited request helper. previewOrders is the only method that
 * touches shared state. It parses the returned orders, totals their prices and discounts into a
 * PayRequest, and stores that in payRequestData. The payment submit methods later read that stored
 * value, so a preview must succeed first. Otherwise they send an empty order list and a zero
 * discount. The payment methods differ only in endpoint, in trans_type, and in whether the local
 * IP or a discount is included.
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import cn.talnotix.renrenli.entities.CartGoods
import cn.talnotix.renrenli.entities.PayRequest
import cn.talnotix.renrenli.entities.Order
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.NumberFormats
import cn.talnotix.renrenli.parser.JsonMapper

import org.json.JSONObject

import unnamed.ApiRequest
import unnamed.Event

class TradePresenter : AppPresenter() {
    /**
     * Stays null until previewOrders succeeds, and each later successful preview replaces it. The
     * four submit methods read it instead of taking the orders and discount as arguments.
     */
    val payRequestData: MutableLiveData<PayRequest> = MutableLiveData()

    fun removeFromCart(id: Long, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?) {
        val request = ApiRequest(60)
                .withParams("cart_id" to id.toString(),
                        "token" to token)
        request(request, loader, onFailure)
    }

    /**
     * count is sent as "goods_count" and id as "goods_id".
     */
    fun addToCart(count: Int, id: Long, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)? = null) {
        val request = ApiRequest(59)
                .withParams("goods_id" to id.toString(),
                        "goods_count" to count.toString(),
                        "token" to token)
        request(request, loader, onFailure)
    }

    fun loadCartList(loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?) {
        val request = ApiRequest(58)
                .withParams(
                        "token" to token)
        request(request, loader, onFailure)
    }

    /**
     * The orders string is sent unchanged as "orderlist" and is also kept in the PayRequest, so a
     * later payment submits exactly the list that was previewed.
     */
    fun previewOrders(orders: String, loader: (List<Order>) -> Unit, onFailure: ((Int, Int, String) -> Unit)?) {
        val request = ApiRequest(70)
                .withParams("orderlist" to orders,
                        "token" to token)
        request(request, {
            // Any parse failure yields an empty list, which is reported as an error below
            val data = try {
                val dataStr = JSONObject(it.content).getString("data")
                JsonMapper.parseList(dataStr, Order::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<Order>()
            }

            if (data.isEmpty()) {
                // Both an empty server list and a parse failure arrive here, with codes -1, -1 and
                // an empty message; loader is not called.
                onFailure?.invoke(-1, -1, "")
            } else {
                // A missing additional value counts as 0.0 rather than aborting the preview.
                val h_plus = it.getAdditionalData<Double>() ?: 0.0

                // If this object is absent, h_money falls back to 0.0 and h_money_rate to an empty
                // string.
                val info: JSONObject? = it.getAddData<JSONObject>()

                val h_money = info?.getDouble("h_money") ?: 0.0
                val h_money_rate = info?.getString("h_money_rate") ?: ""

                // a accumulates prices and b accumulates discounts. For example, orders priced
                // 10.0 and 5.5 with discounts 1.0 and 0.5 give a = 15.5 and b = 1.5.
                var a = 0.0
                var b = 0.0
                data.forEach { o ->
                    a += o.price
                    b += o.discount
                }

                val pay = PayRequest(a, b, h_plus, h_money, orders,h_money_rate)
                // Stored before loader runs, so the loader can already read the new totals.
                // Setting value directly requires the main thread under LiveData's rules.
                payRequestData.value = pay
                loader.invoke(data)
            }
        }, onFailure)
    }

    fun fillReceiveAddress(orderId: Long, id: Long, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)? = null) {
        val request = ApiRequest(64)
                .withParams("order_id" to orderId.toString(),
                        "receive_id" to id.toString(),
                        "token" to token)
        request(request, loader, onFailure)
    }

    fun cancelOrder(orderId: Long, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)? = null) {
        val request = ApiRequest(67)
                .withParams("order_id" to orderId.toString(),
                        "token" to token)
        request(request, loader, onFailure)
    }

    fun confirmReceipt(id: Long, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)? = null) {
        val request = ApiRequest(68)
                .withParams("order_id" to id.toString(),
                        "token" to token)
        request(request, loader, onFailure)
    }

    fun requestRefund(orderId: Long, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)? = null) {
        val request = ApiRequest(69).withParams("order_id" to orderId.toString(), "token" to token)
        request(request, loader, onFailure)
    }

    /**
     * The page size is fixed at 10, so callers page through results in steps of ten.
     */
    fun loadOrderPage(page: Int, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?) {
        val request = ApiRequest(65)
                .withParams("page" to page.toString(),
                        "pagesize" to "10",
                        "token" to token)
        request(request, loader, onFailure)
    }

    /**
     * Same paging as loadOrderPage, with status added as a filter field.
     */
    fun loadOrdersByStatus(status: Int, page: Int, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?) {
        val request = ApiRequest(66)
                .withParams("page" to page.toString(),
                        "pagesize" to "10",
                        "status" to status.toString(),
                        "token" to token)
        request(request, loader, onFailure)
    }

    /**
     * Joins cart ids into a comma list; ids 3 and 7 become "3,7" once the trailing comma is
     * removed. With an empty array there is no comma, and deleteCharAt gets index -1 and throws,
     * so at least one item is required.
     */
    fun checkoutCart(cartList: Array<CartGoods>, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)? = null) {
        val sb = StringBuilder()
        cartList.forEach {
            sb.append(it.cartId)
            sb.append(",")
        }
        sb.deleteCharAt(sb.length - 1)

        val request = ApiRequest(61).withParams("cartlist" to sb.toString(), "token" to token)
        request(request, loader, onFailure)
    }


    /**
     * The card branch sends the previewed orders as "coupon_list" with no discount. The other
     * branch sends them as "orderlist" with the previewed discount summed in previewOrders.
     */
    fun submitPayment(loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?, isCard: Boolean) {
        val request = payRequestData.value
        val total = request?.orders ?: ""
        val s1 = request?.discount ?: 0.0
        val s = if (isCard) {
            ApiRequest(73)
                    .withParams("coupon_list" to total, "trans_type" to 2.toString(),
                            "token" to token)
        } else {
            ApiRequest(72)
                    .withParams("orderlist" to total,
                            "discount" to NumberFormats.formatTwoDecimals(s1),
                            "trans_type" to 2.toString(),
                            "token" to token)
        }
        request(s, loader, onFailure)
    }


    /**
     * Mirrors submitPayment but adds the device's local IP, obtained from the context, and uses
     * trans_type 1 instead of 2.
     */
    fun submitOrderPayment(context: Context, loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?, isCard: Boolean) {
        val request = payRequestData.value
        val total = request?.orders ?: ""
        val s1 = request?.discount ?: 0.0
        val s = if (isCard) {
            ApiRequest(73)
                    .withParams(
                            "IP" to AndroidUtils.getLocalIp(context),
                            "coupon_list" to total, "trans_type" to 1.toString(),
                            "token" to token)
        } else {
            ApiRequest(72).withParams(
                    "IP" to AndroidUtils.getLocalIp(context),
                    "orderlist" to total,
                    "discount" to NumberFormats.formatTwoDecimals(s1),
                    "trans_type" to 1.toString(),
                    "token" to token)
        }
        request(s, loader, onFailure)
    }

    /**
     * Always uses the non-card endpoint with the stored orders and discount, and differs from
     * submitRewardPay only by trans_type 3.
     */
    fun submitDiscountPay(loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?) {
        val request = payRequestData.value
        val total = request?.orders ?: ""
        val s1 = request?.discount ?: 0.0

        val s = ApiRequest(72)
                .withParams("orderlist" to total,
                        "discount" to NumberFormats.formatTwoDecimals(s1),
                        "trans_type" to 3.toString(),
                        "token" to token)
        request(s, loader, onFailure)
    }

    /**
     * Identical to submitDiscountPay apart from sending trans_type 5.
     */
    fun submitRewardPay(loader: (Event) -> Unit, onFailure: ((Int, Int, String) -> Unit)?) {
        val request = payRequestData.value
        val total = request?.orders ?: ""
        val s1 = request?.discount ?: 0.0

        val s = ApiRequest(72)
                .withParams("orderlist" to total,
                        "discount" to NumberFormats.formatTwoDecimals(s1),
                        "trans_type" to 5.toString(),
                        "token" to token)
        request(s, loader, onFailure)
    }
}
