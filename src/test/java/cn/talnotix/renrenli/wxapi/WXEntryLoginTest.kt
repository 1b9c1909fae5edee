/*
 * Robolectric tests of how WXEntryActivity answers a WeChat auth result. With ERR_OK, the code is
 * exchanged at the Backend's sign-in service for an openid, which is stored in WebFragment.openId,
 * and a WebFragment screen is started; a denied result only shows a toast and finishes. deliver
 * builds the intent the way WeChat returns it.
 */
package cn.talnotix.renrenli.wxapi

import android.content.Intent
import android.os.Bundle
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.common.WebFragment
import cn.talnotix.renrenli.my.toast
import cn.talnotix.renrenli.until
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class WXEntryLoginTest {
    @get:Rule
    val backend = Backend()

    /** Starts WXEntryActivity with the intent WeChat sends back after an auth request. */
    private fun deliver(resp: SendAuth.Resp): WXEntryActivity {
        // TOKEN_BASE_URL is static, so each delivery points it at this test's Backend before the
        // code exchange.
        WeChatHelper.TOKEN_BASE_URL = backend.server.baseUrl()
        val content = "weixin://sendresp"
        val version = 0x26000000
        val intent = Intent().putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"))
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun anAuthResultExchangesTheCodeForAnOpenidAtTheSignInService() {
        // openId is static; it is reset so that the wait below ends only on this test's answer.
        WebFragment.openId = ""
        val activity = deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1" })
        until { WebFragment.openId != "" }
        val digest = MessageDigest.getInstance("SHA-256").digest("${WeChatHelper.appId}:wx-code-1".toByteArray())
        // The expected openid is "o" plus the first 27 hex digits of SHA-256 over "appId:code".
        // The 32 digest bytes give 64 hex digits, so the openid is 28 characters in all.
        assertEquals("o" + digest.joinToString("") { "%02x".format(it) }.take(27), WebFragment.openId)
        assertEquals(WebFragment::class.java, shadowOf(activity).nextStartedActivity.getSerializableExtra("fragment"))
    }

    @Test
    fun aDeniedResultShowsItsToast() {
        val activity = deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED })
        assertEquals("授权被拒绝", toast())
        assertTrue(activity.isFinishing)
    }
}
