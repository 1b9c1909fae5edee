/*
 * Runs a payment screen. payType picks one of four presenter calls in startPay, and each success
 * callback either hands the returned string to the Alipay or WeChat SDK or shows a toast and
 * closes the activity. For Alipay, the SDK call runs on a worker thread, and its result returns
 * through a Handler on the caller's thread. isPaid and activity carry state from startPay to those
 * later callbacks.
 */
package cn.talnotix.renrenli.binding

import android.databinding.BaseObservable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.WebFragment
import cn.talnotix.renrenli.entities.PayRequest
import cn.talnotix.renrenli.entities.PayResult
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.presenter.TradePresenter
import cn.talnotix.renrenli.wxapi.WeChatHelper
import com.alipay.sdk.app.PayTask
import kotlin.concurrent.thread

class PayViewModel(payRequest: PayRequest?) : BaseObservable() {
    // 1: WeChat Pay, 2: Alipay, 3 and 5: in-app payment
    var payType: Int = 2
        set(value) {
            field = value
            notifyPropertyChanged(7)
        }

    /**
     * Computed once at construction; a null request or a null field counts as 0.
     */
    val isBalanceSufficient = checkAmount(payRequest?.money, payRequest?.balance)
    /**
     * Gold is compared at 100 times the money amount.
     */
    val isGoldSufficient = checkAmount(payRequest?.money, payRequest?.gold, 100)

    fun startPay(activity: AppActivity, tradePresenter: TradePresenter, isGame: Boolean = false,
                 loader: ((Double) -> Unit)? = null) {
        // Stored so that Alipay success can open the web fragment; if payWithAlipay is called
        // without startPay, this stays null and that step is skipped.
        this.activity = activity
        val showError = { _: Int, _: Int, message: String ->
            AndroidUtils.showToast(activity, message)
        }
        when (payType) {
            2 -> {
                tradePresenter.submitPayment({
                        // For a game, the first response that carries extra Double data goes to
                        // loader instead of Alipay and sets isPaid, so later responses fall
                        // through to payWithAlipay.
                        if (!isPaid && isGame) {
                            it.getAdditionalData<Double>()?.let { money ->
                                loader?.invoke(money)
                                isPaid = true
                                return@submitPayment
                            }
                        }
                        payWithAlipay(activity, it.getData())
                    }, showError, isGame)
            }
            1 -> {
                tradePresenter.submitOrderPayment(activity, {
                    payWithWechat(activity, it.getData())
                }, showError, isGame)
            }
            3 -> {
                tradePresenter.submitDiscountPay({
                    AndroidUtils.showWarningToast(activity, "支付成功")
                    activity.supportFinishAfterTransition()
                    WebFragment.lastUrl = "https://e-shop.example/"
                    this.activity?.startFragment(WebFragment::class)
                }, showError)
            }
            5 -> {
                tradePresenter.submitRewardPay({
                    AndroidUtils.showWarningToast(activity, "支付成功")
                    activity.supportFinishAfterTransition()
                }, showError)
            }
            else -> {}
        }
    }

    /**
     * Below 88, 12 is added to money before scaling: money 50 with multiplier 100 needs 6200, so
     * gold 6000 is insufficient, while money 100 needs only 100 of balance.
     */
    private fun checkAmount(money: Double?, amount: Double?, multiplier: Int = 1): Boolean {
        return if ((money ?: 0.0) >= 88) (money ?: 0.0) * multiplier <= (amount
                ?: 0.0) else ((money ?: 0.0) + 12) * multiplier <= (amount ?: 0.0)
    }

    var isPaid = false
    var activity: AppActivity? = null
        private set
    fun payWithAlipay(activity: AppActivity, result: String) {
        // Handler binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the main thread.
        val handler = Handler(Handler.Callback l@ {
            // 1234 marks the Alipay result message posted from the payment thread
            if (it?.what == 1234) {
                val payResult = PayResult(it.obj as String)
                val resultStatus = payResult.resultStatus
                val status = when {
                    TextUtils.equals(resultStatus, "9000") -> "支付成功"
                    TextUtils.equals(resultStatus, "8000") -> "支付结果确认中"
                    else -> "支付失败"
                }
                // 9000 gives a warning toast and opens the web fragment, 8000 gives a warning
                // toast, and any other status gives a plain toast; every case then closes the
                // activity.
                if (TextUtils.equals(resultStatus, "9000").not()) {
                    if (TextUtils.equals(resultStatus, "8000").not()) {
                        AndroidUtils.showToast(activity, status)
                    } else {
                        AndroidUtils.showWarningToast(activity, status)
                    }
                } else {
                    AndroidUtils.showWarningToast(activity, status)
                    WebFragment.lastUrl = "https://e-shop.example/"
                    this.activity?.startFragment(WebFragment::class)
                }
                activity.supportFinishAfterTransition()
            }
            return@l true
        })
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the caller's thread and
        // posts its result back tagged with what = 1234.
        thread {
            val payTask = PayTask(activity)
            val map = payTask.pay(result, true)
            val payResult = Message()
            payResult.what = 1234
            payResult.obj = map
            handler.sendMessage(payResult)
        }
    }

    fun payWithWechat(activity: AppActivity, result: String) {
        // The string is passed unchanged to sendPay, and the activity closes without waiting for
        // any payment result.
        WeChatHelper.initWithoutAppId(activity)
        WeChatHelper.sendPay(result)
        activity.supportFinishAfterTransition()
    }
}
