/*
 * Robolectric tests of the WeChat share round trip. showRecommendDialog on AppActivity builds the
 * request that leaves for WeChat's package, and WXEntryActivity handles the result WeChat sends
 * back. TokenStore's game-share flag is the state the two sides share: a share made with the
 * isGameShare bundle sets it, an ordinary share clears it, and a handled result clears it too.
 * shareResult builds the returned intent and shareOptions exposes the dialog's option list, so the
 * tests can click options and then read toasts, the message view and the Backend's state.
 */
package cn.talnotix.renrenli.wxapi

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.extend.showRecommendDialog
import cn.talnotix.renrenli.until
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.TokenStore
import com.tencent.mm.opensdk.channel.a.a as WeChatChecksum

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /**
     * The Backend rule holds the server state that the reward test logs in against and later reads
     * the balance back from.
     */
    @get:Rule
    val backend = Backend()

    private val app = RuntimeEnvironment.getApplication()

    /** What WeChat hands back to the app's WXEntryActivity after a share (the SDK checks the checksum). */
    private fun shareResult(errCode: Int): Intent {
        // The content, sdkVersion and package extras are also the arguments of the checksum extra,
        // so they must change together.
        val content = "weixin://sendresp"
        val extras = Bundle().also { SendMessageToWX.Resp().apply { this.errCode = errCode }.toBundle(it) }
        return Intent(app, WXEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WeChatChecksum.a(content, 638058496, "com.tencent.mm"))
    }

    private fun shareOptions(): RecyclerView {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvOptions)
        // The dialog's list has no child views until it is measured and laid out, so it gets an
        // exact 900 px width, an unspecified height and a 900 by 600 box.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 900, 600)
        return list
    }

    @Test
    fun shareDialogSendsTheRequestThroughTheSdk() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val cover = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // The isGameShare extra marks this as a game share, and that is what sets the TokenStore
        // flag checked below.
        activity.showRecommendDialog("标题", "内容", "https://shop.example/share", cover, Bundle().apply { putBoolean("isGameShare", true) })
        val options = shareOptions()
        // Option 1 is 朋友圈 (WeChat Moments), which the request carries as the timeline scene.
        assertEquals("朋友圈", options.getChildAt(1).findViewById<TextView>(R.id.share_label).text)
        options.getChildAt(1).performClick()

        until { shadowOf(app).peekNextStartedActivity() != null }
        val toWeChat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
        assertEquals("https://shop.example/share", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"))
        assertEquals("标题", toWeChat.getStringExtra("_wxobject_title"))
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        assertTrue(TokenStore.isGameShare(app))

        // an ordinary share after it is no game share
        activity.showRecommendDialog("标题", "内容", "https://shop.example/goods", cover)
        shareOptions().getChildAt(1).performClick()
        until { shadowOf(app).peekNextStartedActivity() != null }
        assertFalse(TokenStore.isGameShare(app))
    }

    @Test
    fun gameShareResultShowsTheServersReward() {
        val phone = "13800000002"
        TokenStore.saveToken(app, backend.state.loginAs(phone), backend.state.userByPhone(phone).id.toString())
        // The flag and the timeline scene are what make the result a rewarded share. The last test
        // sends the same ERR_OK without them and gets only the plain toast.
        TokenStore.setGameShare(app, true)
        WeChatHelper.shareScene = SendMessageToWX.Req.WXSceneTimeline

        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, shareResult(BaseResp.ErrCode.ERR_OK)).setup().get()
        // The test waits for the message view before it reads the reward text.
        until { activity.findViewById<TextView>(R.id.message) != null }
        val message = activity.findViewById<TextView>(R.id.message).text
        assertTrue(message.toString(), message.startsWith("恭喜你获得\n1.88元"))
        assertTrue(message.toString(), message.contains("今天还有2次"))
        assertEquals("分享成功，获得红包1.88元", ShadowToast.getTextOfLatestToast())
        assertEquals(1.88, backend.state.userByPhone(phone).rMoney, 0.001)
        // Handling the result clears the flag, so a later result is not rewarded again.
        assertFalse(TokenStore.isGameShare(app))

        // its save icon offers the share dialog again
        (message as Spanned).getSpans(0, message.length, ClickableSpan::class.java).single().onClick(activity.findViewById(R.id.message))
        assertEquals(3, shareOptions().adapter!!.itemCount)
    }

    @Test
    fun otherShareResultsOnlyTellAndClose() {
        val shared = Robolectric.buildActivity(WXEntryActivity::class.java, shareResult(BaseResp.ErrCode.ERR_OK)).setup().get()
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertTrue(shared.isFinishing)
        val cancelled = Robolectric.buildActivity(WXEntryActivity::class.java, shareResult(BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get()
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast())
        assertTrue(cancelled.isFinishing)
    }
}
