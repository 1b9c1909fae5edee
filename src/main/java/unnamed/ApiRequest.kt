/*
 * Describes backend calls and runs them. An ApiRequest gathers a request number, compId, type and
 * parameters, and service() and action() look the number up in endpoints. executeRequest turns
 * that interface and method name into a Retrofit call on the shared instance, filling the method's
 * arguments from the callback's command and the parameter map. Equality and hashing skip the
 * "channel" parameter, so requests that differ only there count as one.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import cn.talnotix.renrenli.common.AppUtils

/**
 * One request to the shop backend: its request number picks the interface and method
 * ([endpoints]), [compId] fills a path id, and the parameters go to the query or the form.
 * Requests with the same number, ids and parameters are the same request to [RequestCache].
 */
class ApiRequest(val requestId: Int, val compId: Long = 0, val type: Int = 0) {

    /**
     * Insertion-ordered; a later value for the same name replaces the earlier one, and params()
     * returns this same map.
     */
    private val params: MutableMap<String, String> = linkedMapOf()

    fun withParams(vararg pairs: Pair<String, String>): ApiRequest {
        params.putAll(pairs)
        return this
    }

    fun withParams(map: Map<String, String>): ApiRequest {
        params.putAll(map)
        return this
    }

    /**
     * Lets a parameter be added as request["page" to "1"]; it returns the request itself, so
     * additions chain.
     */
    operator fun get(pair: Pair<String, String>): ApiRequest = withParams(pair)

    /**
     * getValue throws NoSuchElementException for a number that endpoints lacks.
     */
    fun service(): Class<*> = endpoints.getValue(requestId).first

    fun action(): String = endpoints.getValue(requestId).second

    fun params(): MutableMap<String, String> = params

    override fun equals(other: Any?): Boolean = other is ApiRequest && other.requestId == requestId &&
            other.compId == compId && other.type == type && other.key() == key()

    /** The "channel" that every request carries is not part of the identity. */
    override fun hashCode(): Int = listOf(requestId, compId, type, key()).hashCode()

    private fun key() = params.filterKeys { it != "channel" }

    override fun toString(): String = "ApiRequest($requestId, $compId, $type, $params)"

    companion object {
        /**
         * Numbers the actions from first upward in the order written. PublicApi takes 1 to 6 and
         * UserApi's forty actions take 7 to 46, so sendSms gets 47 and the numbers run without
         * gaps up to 82. Inserting a name inside a list shifts every number after it.
         */
        private fun table(service: Class<*>, first: Int, vararg actions: String) =
                actions.mapIndexed { index, action -> first + index to (service to action) }

        /** Request number to interface and method. */
        val endpoints: Map<Int, Pair<Class<*>, String>> = mapOf(
                *table(PublicApi::class.java, 1, "getBankDic", "getZoneCode", "getTrackInfo",
                        "getShareGoodsText", "getShareGoodsPics", "getInfoMessage").toTypedArray(),
                *table(UserApi::class.java, 7, "loginWithSms", "registerWithSms", "applyToken", "logout",
                        "addFavouriteShop", "addFavouriteGoods", "removeFavouriteShop", "removeFavouriteGoods",
                        "getReceiveList", "addReceiveInfo", "addReceiveInfoAsDefault", "removeReceiveInfo",
                        "setDefaultReceiveInfo", "getDefaultReceive", "loginOrRegisterWithSms", "addBankCard",
                        "removeBankCard", "getBankCardList", "getUserInfo", "setUserInfo", "setUserHeadPic",
                        "getFavouriteGoodsList", "getFavouriteShopList", "getUserAccountInfo",
                        "getUserIncomeRecord", "getPlatToReturnRecord", "getUserXMoneyRecord",
                        "getUserRMoneyRecord", "getUserYMoneyRecord", "getUserReferralsList",
                        "getUserMoneyRecord", "makeCashApply", "getCashApplyList", "bindOpenId",
                        "applyTokenViaOpenId", "getUserRecommendCount", "getMonthRecommendUserData",
                        "getMonthRecommendOrderData", "getMonthRecommendMoneyData", "identify").toTypedArray(),
                47 to (AuthApi::class.java to "sendSms"),
                *table(ShopApi::class.java, 48, "getGoodsDetail", "getMainRecommend", "getGoodsList",
                        "getHotRecommend", "getGoodsTypeList", "getGoodsListByType", "getGoodsListByKeyword",
                        "getExchangeAreaGoodsList", "getSimpleGoodsTypeList", "getGoodsShareInfo").toTypedArray(),
                *table(TradeApi::class.java, 58, "getCartList", "addGoodsToCart", "removeGoodsFromCart",
                        "createOrderFromCart", "createOrderFromGoods", "getOrderDetail", "fillReceiveInfo",
                        "getOrderList", "getOrderListByStatus", "cancelOrder", "settleOrder", "refundOrder",
                        "getPreOrderList", "applyPay", "applyPayVer3").toTypedArray(),
                *table(GameApi::class.java, 73, "applyCouponPay", "refresh").toTypedArray(),
                *table(ConfigApi::class.java, 75, "getMainCarousel", "getEventCarousel", "getGoodsCarousel",
                        "getGameArea", "getGoldenCoinArea", "getAppSummary", "getAndroidVersionInfo",
                        "getExchangeCarousel").toTypedArray())
    }
}

/**
 * One Retrofit shared by all calls; the test rule Backend reads this field by its name through
 * reflection.
 */
private var retrofit: retrofit2.Retrofit? = null

/** The backend's Retrofit, built again when [AppUtils.BASE_URL] changes. */
private fun retrofit(): retrofit2.Retrofit {
    val baseUrl = AppUtils.BASE_URL + "WebApi/"
    // The cached instance is reused only while its base URL equals the current one; otherwise a
    // new one is built and replaces it.
    return retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: retrofit2.Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(StringConverterFactory)
                    // answers reach the screens on the main thread
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
                    .also { retrofit = it }
}

/**
 * Calls [action] of the [service] interface, handing it the path id of [command] and [params],
 * and enqueues the call with [callback].
 */
internal fun executeRequest(service: Class<*>, action: String, params: MutableMap<String, String>,
                   callback: RequestCache.RequestCallback): HttpCall<String> {
    val api = retrofit().create(service)
    // Takes the first method with that name, so overloads are not told apart; a missing name
    // throws NoSuchElementException.
    val method = service.methods.first { it.name == action }
    val command = callback.command
    // Each primitive long parameter gets compId and every other parameter gets the whole map: a
    // method taking (long, Map) receives (compId, params).
    val args = method.parameterTypes.map { if (it == Long::class.javaPrimitiveType) command.compId else params }
    @Suppress("UNCHECKED_CAST")
    val call = method.invoke(api, *args.toTypedArray()) as HttpCall<String>
    // enqueue returns at once, and the callback later runs through the main-thread executor set in
    // retrofit(). The returned call lets the caller cancel it.
    call.enqueue(callback)
    return call
}
