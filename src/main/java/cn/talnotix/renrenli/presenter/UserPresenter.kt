/*
 * Wraps numbered ApiRequest calls for user account features and hands each to the inherited
 * request method together with caller-supplied success and error callbacks. Most methods only add
 * the token and a few string parameters, so the caller's loader receives the raw Event. The three
 * recommend methods instead parse the response's "data" field themselves and publish the result
 * into the LiveData fields, so screens observe those fields rather than passing a loader. The
 * token and login methods read the token from TokenStore through a Context, and uploadAvatar
 * encodes its image on a worker thread before sending.
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.Address
import cn.talnotix.renrenli.entities.RecommendAward
import cn.talnotix.renrenli.entities.RecommendOrder
import cn.talnotix.renrenli.entities.RecommendUser
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.NumberFormats
import cn.talnotix.renrenli.parser.JsonMapper
import unnamed.ApiRequest
import unnamed.Event
import unnamed.TokenStore
import xyz.obtelin.simplepicker.PickController
import java.io.File
import kotlin.concurrent.thread

/**
 * None of the methods return anything; results reach callers only through the loader and error
 * callbacks or through the three LiveData fields below.
 */
class UserPresenter : AppPresenter() {
    /**
     * The token comes from a member that this class does not declare, and every string parameter
     * is sent as given.
     */
    fun fetchAddresses(loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
      request(ApiRequest(15).withParams(
              "token" to token
      ), loader, error)
    }

    fun fetchProfile(loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        request(ApiRequest(25).withParams(
                "token" to token
        ), loader, error)
    }

    fun fetchAccount(loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        request(ApiRequest(30).withParams(
                "token" to token
        ), loader, error)
    }

    /**
     * Page 1 with PageSize 10000 asks for the whole month in one page, and the month is sent as
     * its decimal string. The same error callback is given to request and is also called with (-1,
     * -1, "") when parsing fails.
     */
    fun requestRecommendUsers(month: Int, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(43).withParams(
                "token" to token,
                "month" to "$month",
                "Page" to "1",
                "PageSize" to "10000"
        ), {
            it: Event ->
                // A parse failure reports an error and still publishes null
                var usr: RecommendUser? = null
                try {
                    // If the content is not a JSON object or has no "data" key, the exception is
                    // caught and usr stays null.
                    val data = org.json.JSONObject(it.content).getString("data")
                    usr = JsonMapper.parse(data, RecommendUser::class.java)
                } catch (e: Exception) { }
                if (usr == null) {
                    error?.invoke(-1, -1, "")
                }
                // This is a setValue call, which LiveData accepts only on the main thread, so it
                // relies on request delivering this callback there. Observers see null after a
                // parse failure.
                recommendUser.value = usr
            }, error)
    }

    /**
     * Works like requestRecommendUsers but parses RecommendOrder and publishes it to
     * recommendOrder.
     */
    fun requestRecommendOrders(month: Int, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(44).withParams(
                "token" to token,
                "month" to "$month",
                "Page" to "1",
                "PageSize" to "10000"
        ), {
            it: Event ->
                var order: RecommendOrder? = null
                try {
                    val data = org.json.JSONObject(it.content).getString("data")
                    order = JsonMapper.parse(data, RecommendOrder::class.java)
                } catch (e: Exception) { }
                if (order == null) {
                    error?.invoke(-1, -1, "")
                }
                recommendOrder.value = order
            }, error)
    }

    /**
     * Works like requestRecommendUsers but parses RecommendAward and publishes it to
     * recommendAward.
     */
    fun requestRecommendAwards(month: Int, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(45).withParams(
                "token" to token,
                "month" to "$month",
                "Page" to "1",
                "PageSize" to "10000"
        ), {
            it: Event ->
                var award: RecommendAward? = null
                try {
                    val data = org.json.JSONObject(it.content).getString("data")
                    award = JsonMapper.parse(data, RecommendAward::class.java)
                } catch (e: Exception) { }
                if (award == null) {
                    error?.invoke(-1, -1, "")
                }
                recommendAward.value = award
            }, error)
    }

    /**
     * The caller's page number is passed through unchanged with a fixed page size of 30. The
     * numbered record methods below differ only in request number and parameter order.
     */
    fun getPagedIncomeRecords(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        request(ApiRequest(31).withParams(
                "token" to token,
                "Page" to "$page",
                "PageSize" to "30"
        ), loader, error)
    }

    fun getPagedXMoneyRecords(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(33).withParams(
                "token" to token,
                "Page" to "$page",
                "PageSize" to "30"
        ), loader, error)
    }

    fun getPagedPlatToReturnRecords(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(32).withParams(
                "token" to token,
                "Page" to "$page",
                "PageSize" to "30"
        ), loader, error)
    }

    fun getPagedRMoneyRecords(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(34).withParams(
                "token" to token,
                "Page" to "$page",
                "PageSize" to "30"
        ), loader, error)
    }

    fun getPagedYMoneyRecords(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(35).withParams(
                "token" to token,
                "Page" to page.toString(),
                "PageSize" to "30"
        ), loader, error)
    }

    /**
     * Invites use a page size of 10, while the other paged lists here use 30.
     */
    fun getPagedInvites(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(36).withParams(
            "Page" to page.toString(),
            "PageSize" to "10",
            "token" to token
        ), loader, error)
    }

    fun getPagedCashApplies(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(39).withParams(
            "Page" to page.toString(),
            "PageSize" to "30",
            "token" to token
        ), loader, error)
    }

    /**
     * area_code is always sent empty, and sex is sent as its decimal string.
     */
    fun updateProfile(sex: Int, nickName: String, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        request(ApiRequest(26).withParams(
                "nick_name" to nickName,
                "sex" to sex.toString(),
                "area_code" to "",
                "token" to token
        ), loader, error)
    }

    /**
     * The loader and error callbacks run on whichever thread request delivers them to, which may
     * not be the main thread.
     */
    fun uploadAvatar(data: File, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        // Image encoding runs off the calling thread
        thread {
            // If encoding returns null, the !! throws on this worker thread and no request is
            // sent.
            val s = PickController.encodeImageToBase64(data)
            request(ApiRequest(27).withParams(
                    "base64" to s!!,
                    "token" to token
            ), loader, error)
        }
    }

    fun applyWithdraw(type: Int, fromId: Long, amount: Double, smsCode: String, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        // The amount is formatted before sending rather than sent in raw Double form. fromId is
        // sent as card_id.
        request(ApiRequest(38).withParams(
                "apply_money" to NumberFormats.formatTwoDecimals(amount),
                "type" to type.toString(),
                "card_id" to fromId.toString(),
                "sms_code" to smsCode,
                "token" to token
        ), loader, error)
    }


    /**
     * Sends the stored token together with the device id. On success the response data replaces
     * the stored token. Failures are swallowed by the empty error lambda, so the old token stays
     * in place.
     */
    fun refreshToken(context: Context) {
        request(ApiRequest(9).withParams(
                "token" to TokenStore.getToken(context),
                "devicecode" to AndroidUtils.getDeviceId(context)
        ), {
            TokenStore.saveToken(context, it.getData())
        }, { _, _, _ -> })
    }

    fun logout(context: Context) {
        // The token is read before the request is built, so the server receives the token that was
        // current when logout was called.
        val tk = TokenStore.getToken(context)
        request(
                ApiRequest(10).withParams("token" to tk), {
            // The token is cleared only on success. With a null error callback, a failed logout
            // leaves the stored token and does not ask for login.
            TokenStore.clear(context)
            AppUtils.requireLogin(context)
        }, null)
    }

    /**
     * Only the three recommend methods in this class set these fields. Each holds null until its
     * first response, and again after a failed parse.
     */
    val recommendUser: MutableLiveData<RecommendUser?> = MutableLiveData()
    val recommendOrder: MutableLiveData<RecommendOrder?> = MutableLiveData()
    val recommendAward: MutableLiveData<RecommendAward?> = MutableLiveData()

    /**
     * isDefault picks request 17 or 16, and both receive the same parameter map. No address id is
     * sent, so the address is identified only by its field values.
     */
    fun saveAddress(address: Address, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null, isDefault: Boolean = false) {
        val params = mapOf(
                "name" to address.name,
                "address" to address.address,
                "mobile" to address.mobile,
                "area_code" to address.areaCode,
                "token" to token
        )
        if (isDefault)
            request(ApiRequest(17).withParams(params), loader, error)
        else
            request(ApiRequest(16).withParams(params), loader, error)
    }

    fun removeAddress(id: Long, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        // The address id is sent under receive_id as its decimal string.
        request(ApiRequest(18).withParams(
                "token" to token,
                "receive_id" to id.toString()
        ), loader, error)
    }

    /**
     * Unbinding needs an SMS code together with the card id.
     */
    fun unbindBankCard(smsCode: String, cardID: Long, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        request(ApiRequest(23).withParams(
                "card_id" to cardID.toString(),
                "sms_code" to smsCode,
                "token" to token
        ), loader, error)
    }

    /**
     * The name and id number are sent unchanged as realname and identity.
     */
    fun verifyRealName(name: String, id: String, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        request(ApiRequest(46).withParams(
            "realname" to name,
            "identity" to id,
            "token" to token
        ), loader, error)
    }

    fun getBankCards(loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)? = null) {
        request(ApiRequest(24).withParams(
                "token" to token
        ), loader, error)
    }

    /**
     * Favourite goods are paged 30 per page, with the page number passed through as given.
     */
    fun getPagedFavouriteGoods(page: Int, loader: (Event) -> Unit, error: ((Int, Int, String) -> Unit)?) {
        request(ApiRequest(28).withParams(
                "Page" to page.toString(),
                "PageSize" to "30",
                "token" to token
        ), loader, error)
    }
}
