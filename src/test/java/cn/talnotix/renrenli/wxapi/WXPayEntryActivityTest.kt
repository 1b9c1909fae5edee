/*
 * Robolectric tests of WXPayEntryActivity. A PayResp is routed through the SDK's MMessageActV2
 * channel as WeChat would send it, and each result code must show its own toast; success also
 * opens a WebFragment screen.
 */
package cn.talnotix.renrenli.wxapi

import android.os.Bundle
import cn.talnotix.renrenli.common.WebFragment
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class WXPayEntryActivityTest {

    /** WeChat sends its pay result to the app's WXPayEntryActivity through the SDK's message channel. */
    private fun deliver(code: Int): WXPayEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = Bundle().also {
                PayResp().apply { errCode = code }.toBundle(it)
                it.putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        // Robolectric records the activity that send starts instead of launching it, so the intent
        // is taken from the application and the activity is built from it.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun aPayResultShowsItsToast() {
        // 0, -1 and -2 are the SDK's ERR_OK, ERR_COMM and ERR_USER_CANCEL codes.
        val paid = deliver(0)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(WebFragment::class.java, shadowOf(paid).nextStartedActivity.getSerializableExtra("fragment"))
        assertTrue(paid.isFinishing)
        // deliver builds a fresh activity each time, so each toast belongs to its own result.
        deliver(-1)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertTrue(deliver(-2).isFinishing)
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast())
    }
}
