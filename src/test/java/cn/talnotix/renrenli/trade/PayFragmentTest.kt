/*
 * Tests the payment screen's three ways to pay: PayTask, the WeChat open SDK and the wallet
 * balance. payScreen logs in and creates one order for goods 103. Unless told otherwise, it also
 * fills the order's address and credits x_money. It then starts PayFragment with the order ids,
 * the amount, the balance and the allowed transType list. pay taps the row holding a way's label
 * and then the pay-now button. Each test checks the payment the server recorded and its transType,
 * the order's state, and where the screen went next. The last test checks that pressing back asks
 * before abandoning the payment.
 */
package cn.talnotix.renrenli.trade

import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.WebFragment
import com.alipay.sdk.app.PayTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The tall screen qualifier keeps every pay option laid out and visible for find.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class PayFragmentTest {
    @get:Rule
    val backend = Backend()

    /** The pay screen as the web shop opens it, for one order of 蓝牙耳机 (89). */
    private fun payScreen(withAddress: Boolean = true): cn.talnotix.renrenli.app.AppActivity {
        val token = login(backend)
        val ids = orders(backend, token, 103L to 1)
        if (withAddress) {
            call(backend, token, "TradeManager/FillReceiveInfo", "order_id" to ids, "receive_id" to address(backend, token, "张三"))
            // The 120 credit covers the 89 order. Without an address the server refuses the wallet
            // payment, as the third test shows.
            backend.state.credit(PHONE, "x_money", 120.0)
        }
        return start(PayFragment::class.java, Bundle().apply {
            putString("orders", ids); putDouble("money", 89.0); putDouble("balance", 120.0); putString("transType", "1,2,3")
        })
    }

    private fun pay(screen: android.app.Activity, way: String) {
        (find(screen, way).parent as View).performClick()
        screen.findViewById<View>(R.id.payNow).performClick()
    }

    @Test
    fun alipayGetsTheServersPayStringAndItsUnpaidAnswerShows() {
        val screen = payScreen()
        assertEquals("需支付：89元", textsOf(screen, R.id.payMoney)[0])
        pay(screen, "支付宝支付")
        // With no preset result, PayTask gives the unpaid answer, which the screen shows as the
        // failure toast before finishing.
        settle { ShadowToast.getTextOfLatestToast() == "支付失败" }
        val payment = backend.state.payments.values.single()
        assertEquals(2, payment.transType)
        // The order info handed to PayTask must contain the server's payment number, which proves
        // the screen used the server's pay string.
        assertTrue(PayTask.lastOrderInfo.contains(payment.no))
        assertEquals(1, backend.state.ordersOf(PHONE, 1).size)
        assertTrue(screen.isFinishing)

        // A result with status 9000 is preset for the next payment and cleared in finally, so
        // later tests get the default answer again.
        PayTask.setResultForTests("resultStatus={9000};memo={};result={}")
        try {
            val paid = payScreen()
            pay(paid, "支付宝支付")
            settle { ShadowToast.getTextOfLatestToast() == "支付成功" }
            assertEquals(WebFragment::class.java, shadowOf(paid).nextStartedActivity?.getSerializableExtra("fragment"))
        } finally {
            PayTask.setResultForTests(null)
        }
    }

    /** WeChat on the phone: signed as the SDK checks it, naming its pay entry. */
    private fun installWeChat() {
        // The signature is read from the SDK's own class by reflection, so the installed package
        // always matches what that SDK compares against.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
                .apply { isAccessible = true }.get(null) as String
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                // This meta-data names the activity the SDK starts for a pay request. The test
                // later expects exactly that class.
                metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
            }
        })
    }

    @Test
    fun wechatGetsTheServersPayRequest() {
        installWeChat()
        val screen = payScreen()
        pay(screen, "微信支付")
        val app = RuntimeEnvironment.getApplication()
        // The test waits until an activity start has been recorded, then takes it.
        settle { shadowOf(app).peekNextStartedActivity() != null }
        val toWeChat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm.PayEntry", toWeChat.component!!.className)
        val payment = backend.state.payments.values.single()
        // The prepay id is the server's payment number with wx in front, and the sign must be 32
        // upper-case hex characters.
        assertEquals("wx" + payment.no, toWeChat.getStringExtra("_wxapi_payreq_prepayid"))
        assertTrue(toWeChat.getStringExtra("_wxapi_payreq_sign")!!.matches(Regex("[0-9A-F]{32}")))
        assertEquals(1, payment.transType)
        assertEquals(1, backend.state.ordersOf(PHONE, 1).size)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun walletPaysAtOnceAndRefusalsShowTheirMessage() {
        val refused = payScreen(withAddress = false)
        pay(refused, "钱包余额支付")
        // Without a filled address the server refuses, and the toast shows the server's message.
        settle { ShadowToast.getTextOfLatestToast() == "请先填写收货地址" }

        val screen = payScreen()
        pay(screen, "钱包余额支付")
        settle { ShadowToast.getTextOfLatestToast() == "支付成功" }
        assertEquals(3, backend.state.payments.values.single().transType)
        // The 120 credited minus the 89 paid leaves 31.
        assertEquals(31.0, backend.state.userByPhone(PHONE).xMoney, 0.001)
        // After payment, ordersOf with 2 finds the order that was found with 1 before.
        assertEquals(1, backend.state.ordersOf(PHONE, 2).size)
        assertEquals(WebFragment::class.java, shadowOf(screen).nextStartedActivity.getSerializableExtra("fragment"))
    }

    @Test
    fun backAsksToAbandonThePayment() {
        val screen = payScreen()
        screen.onBackPressed()
        // Back alone does not finish the screen; it only raises the confirmation dialog.
        assertFalse(screen.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        assertEquals("放弃支付", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { screen.isFinishing }
    }
}
