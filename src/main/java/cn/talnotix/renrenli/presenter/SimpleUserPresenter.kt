/*
 * Handles phone-based sign-in for a screen: it sends SMS codes, logs in or registers, and keeps
 * the resulting session. Login and registration pass the returned token and user id to
 * saveSession. That persists them and either stores the phone or calls fetchUserInfo, which
 * publishes the first parsed user through userLiveData. sendSmsCode ties a countdown view model to
 * a tips view so the resend control stays disabled while counting. The card-binding and
 * recommend-count calls send the stored token but leave result handling to the caller's callbacks.
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.text.TextUtils
import android.widget.TextView

import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.CardInfo
import cn.talnotix.renrenli.entities.UserInfo
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.TextChecks
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.viewmodel.CounterViewModel

import org.json.JSONObject

import unnamed.ApiRequest
import unnamed.Event
import unnamed.TokenStore

class SimpleUserPresenter : AppPresenter() {

    /**
     * Created on the first sendSmsCode call and scoped to the activity; null until then.
     */
    var counterViewModel: CounterViewModel? = null
        private set

    /**
     * Holds the first user parsed by fetchUserInfo; a null value makes fetchUserInfo request
     * again.
     */
    val userLiveData: MutableLiveData<UserInfo> = MutableLiveData()

    /**
     * Sets the in-memory token and persists it before the phone branch, because fetchUserInfo
     * reads the token back from TokenStore.
     */
    private fun saveSession(activity: AppActivity, token: String, userId: String, phone: String) {
        this.token = token
        TokenStore.saveToken(activity, token, userId)
        // Without a known phone number, load the user info to obtain it
        if (TextUtils.isEmpty(phone)) {
            fetchUserInfo(activity)
        } else {
            TokenStore.savePhone(activity, phone)
        }

    }

    fun fetchUserInfo(appActivity: AppActivity) {
        // Either condition is enough, so with a stored token the request runs even when a user is
        // already cached.
        if (AppUtils.isTokenPresent(appActivity) || userLiveData.value == null) {
            val token = TokenStore.getToken(appActivity)

            request(request = ApiRequest(25)
                    .withParams(Pair("token", token)),
                    action = { event ->
                        val list = try {
                            // Any failure in reading "data" or mapping it is caught and becomes an
                            // empty list, leaving userLiveData and the stored phone unchanged.
                            val json = JSONObject(event.content)
                            val dataString = json.getString("data")
                            JsonMapper.parseList(dataString, UserInfo::class.java)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            emptyList<UserInfo>()
                        }
                        if (list.isNotEmpty()) {
                            // Only the first entry is used; further users in the list are ignored.
                            val userInfo = list.get(0)
                            userLiveData.value = userInfo
                            TokenStore.savePhone(appActivity, userInfo.phone)
                        }
                    },
                    errorHandler = { statusCode, errorCode, msg ->
                        AndroidUtils.showToast(appActivity, msg)
                    })

        }
    }

    fun sendSmsCode(activity: AppActivity, tipsView: TextView, phone: String) {
        if (!TextChecks.isPhoneNumber(phone)) {
            // An invalid number stops here, so no request is sent and the countdown is not
            // started.
            AndroidUtils.showToast(activity, "手机号填写错误")
            return
        }
        // The label captured on the first call is what the finished observer restores later.
        val tips = tipsView.text.toString()
        // Observers are attached only once per presenter, so repeated sends don't add duplicates.
        if (counterViewModel == null) {
            counterViewModel = ViewModelProviders.of(activity)[CounterViewModel::class.java]
            // The anonymous owner reuses the activity's lifecycle, so these observers stop when
            // the activity is destroyed.
            counterViewModel?.finished?.observe(object : LifecycleOwner {
                override fun getLifecycle(): Lifecycle {
                    return activity.lifecycle
                }
            }, Observer {
                // A null value counts as not finished, which keeps the view disabled.
                tipsView.isEnabled = it ?: false
                if (it ?: false)
                    tipsView.text = tips
            })
            counterViewModel?.remainingSeconds?.observe(object : LifecycleOwner {
                override fun getLifecycle(): Lifecycle {
                    return activity.lifecycle
                }
            }, Observer {
                // Shows each remaining value, e.g. 30 becomes "30 s".
                tipsView.text = "$it s"
            })
        }
        // On success the countdown starts; on failure the view is re-enabled so the user can
        // retry.
        request(request = ApiRequest(47).withParams(Pair("mobile", phone)),
                action = {
                    counterViewModel?.startCountdown()
                    AndroidUtils.showWarningToast(activity, "发送成功")
                },
                errorHandler = { statusCode, errorCode, msg ->
                    AndroidUtils.showToast(activity, "发送失败")
                    tipsView.isEnabled = true
                })


    }

    /**
     * A missing user id becomes an empty string. After the session is saved, the screen is closed
     * with a back press.
     */
    fun login(appActivity: AppActivity, phone: String, sms: String) {
        request(request = ApiRequest(7).withParams(
                Pair("SMSCode", sms),
                Pair("UserName", phone),
                Pair("devicecode", AndroidUtils.getDeviceId(appActivity))),
                action = {
                    AndroidUtils.showWarningToast(appActivity, "登录成功")
                    val token = it.getData()
                    val userid = it.getAdditionalData<String>()
                    saveSession(appActivity, token, userid
                            ?: "", phone)
                    appActivity.onBackPressed()
                },
                errorHandler = { statusCode, errorCode, msg ->
                    AndroidUtils.showToast(appActivity, msg)
                })
    }


    /**
     * Same flow as login, with the referrer's "spreader" value added, but the screen is closed
     * with supportFinishAfterTransition.
     */
    fun register(appActivity: AppActivity, phone: String, spreader: String, sms: String) {
        request(request = ApiRequest(8).withParams(
                Pair("SMSCode", sms),
                Pair("UserName", phone),
                Pair("spreader", spreader),
                Pair("devicecode", AndroidUtils.getDeviceId(appActivity))),
                action = {
                    AndroidUtils.showWarningToast(appActivity, "注册成功")
                    val token = it.getData()
                    val userid = it.getAdditionalData<String>()
                    saveSession(appActivity, token, userid
                            ?: "", phone)
                    appActivity.supportFinishAfterTransition()
                },
                errorHandler = { statusCode, errorCode, msg ->
                    AndroidUtils.showToast(appActivity, msg)
                })
    }

    /**
     * Sends the card fields with the session token and passes the caller's loader and error
     * handler through unchanged.
     */
    fun bindBankCard(smsCode: String, card: CardInfo, loader: (Event) -> Unit, errorHandler: ((Int?, Int?, String?) -> Unit)?) {
        request(request = ApiRequest(22).withParams(
                Pair("bank_en", card.bankEn),
                Pair("card_no", card.cardNo),
                Pair("card_holder", card.cardHolder),
                Pair("zh", card.zhName),
                Pair("area_code", card.areaCode),
                Pair("sms_code", smsCode),
                Pair("token", token)),
                action = loader,
                errorHandler = errorHandler)
    }

    /**
     * Sends only the token; the caller's callbacks handle the result.
     */
    fun loadRecommendCount(loader: (Event) -> Unit, errorHandler: ((Int?, Int?, String?) -> Unit)?) {
        request(request = ApiRequest(42).withParams(
                Pair("token", token)), action = loader, errorHandler = errorHandler)
    }
}
