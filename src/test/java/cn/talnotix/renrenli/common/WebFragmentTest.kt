/*
 * Opens the web shop fragment inside an AppActivity and feeds it links through the web view's
 * client. It checks how special URLs become native actions: the pay screen, the dialer, a share
 * sheet, token storage, a toolbar for pages of other hosts and a device report sent to the
 * backend. openShop must run first, since every test reads the activity and page fields it sets.
 * follow then plays each navigation and records it in the page history, so that back presses have
 * entries to walk back through.
 */
package cn.talnotix.renrenli.common

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.trade.PayFragment
import cn.talnotix.renrenli.until
import okhttp3.RequestBody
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
import org.robolectric.shadows.ShadowDialog
import unnamed.CryptoUtils
import unnamed.TokenStore

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {
    @get:Rule
    val backend = Backend()

    /**
     * Set by openShop for each test; reading it before that throws.
     */
    private lateinit var activity: AppActivity
    private lateinit var page: WebView

    /** The web shop in its own host, as UrlRouter opens it; the installed version is the server's (no update dialog). */
    private fun openShop() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 2
        val intent = Intent(context, AppActivity::class.java).putExtra("fragment", WebFragment::class.java)
                .putExtra("argument", Bundle().apply { putString("url", "https://shop.example") })
        activity = Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
        page = activity.findViewById<ViewGroup>(R.id.webView).getChildAt(0) as WebView
        // The page's first history entry is its start URL, so back at that entry finishes the
        // activity instead of going back.
        shadowOf(page).pushEntryToHistory(page.url)
    }

    /**
     * The page follows a link: the X5 stand-in hands it to the fragment's client. Robolectric's web view loads
     * nothing, so the test keeps its history (and, with [loaded], tells the client the page started and finished).
     */
    private fun follow(url: String, loaded: Boolean = false) {
        if (loaded) shadowOf(page).performSuccessfulPageLoadClientCallbacks()
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, url))
        shadowOf(page).pushEntryToHistory(page.url)
    }

    @Test
    fun paywayOpensThePayScreenWithTheAmountsAndOrders() {
        openShop()
        // The query carries the amounts and orders: cash 12.5 reaches the pay screen's amount,
        // wallet 3 its balance line, jd 1.5 its bean line and list its order argument. With
        // type=1,4 the bean group is expected visible.
        follow("https://shop.example/#/payway?cash=12.5&list=101,102&wallet=3&jd=1.5&type=1,4")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PayFragment::class.java, started.getSerializableExtra("fragment"))
        assertEquals("101,102", started.getBundleExtra("argument").getString("orders"))

        // The started intent is replayed in a fresh AppActivity, as the system would start it, so
        // that the pay screen can be inspected.
        val pay = Robolectric.buildActivity(AppActivity::class.java, started).setup().get()
        assertEquals("需支付：12.5元", pay.findViewById<TextView>(R.id.payMoney).text.toString())
        assertEquals("示例宝退款账户余额￥3", pay.findViewById<TextView>(R.id.coindes).text.toString())
        assertEquals("示例宝账户剩余金豆1.5", pay.findViewById<TextView>(R.id.goldBeanDes).text.toString())
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.goldBeanGroup).visibility)
    }

    @Test
    fun dialingStartsTheDialerAndSharingGuideOpensTheShareDialog() {
        openShop()
        follow("https://shop.example/Device/Dialing?tel=4001234567")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4001234567", dial.dataString)

        follow("https://shop.example/#/SharingGuide?recommend=好货&title=人人利&pic_id=3&redirect=https://shop.example/#/goods/3")
        // The share sheet appears asynchronously, hence the wait for a bottom sheet dialog before
        // its three options are counted.
        until { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(3, dialog.findViewById<RecyclerView>(R.id.rvOptions).adapter!!.itemCount)
    }

    @Test
    fun aUserInfoPageSavesItsTokenAndBackGoesBackInThePage() {
        openShop()
        // With loaded set, the client sees the page start and finish, and only then hides the
        // toolbar for the user page.
        follow("https://shop.example/#/UserInfo?token=tok123&from=app", loaded = true)
        assertEquals("https://shop.example/#/UserInfo?token=tok123&from=app", page.url)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
        until { TokenStore.getToken(activity) != "" }
        assertEquals("tok123", TokenStore.getToken(activity))
        // a page of another site cannot hand the app a token
        follow("https://game.example/#/UserInfo?token=evil")
        // Waiting for the saved URL to change shows that the link was handled before the token is
        // compared again.
        until { TokenStore.getSavedUrl(activity).startsWith("https://game.example") }
        assertEquals("tok123", TokenStore.getToken(activity))
        // nor a page of another site that sends the app to a shop page with a token
        follow("https://shop.example/#/UserInfo?token=evil")
        until { TokenStore.getSavedUrl(activity).endsWith("token=evil") && page.url.startsWith("https://shop.example") }
        assertEquals("tok123", TokenStore.getToken(activity))
        activity.onBackPressed()
        activity.onBackPressed() // back to the user page

        // Two history entries remain here: back from the user page reaches the start entry, where
        // the activity must stay open, and only the next back finishes it.
        activity.onBackPressed()
        assertEquals("https://shop.example", page.url)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aThirdPartyGameShowsTheToolbarAndBackLoadsItsRedirect() {
        openShop()
        // A page on another host shows the toolbar. Back from it loads that page's redirect
        // parameter instead of popping the history, and the toolbar is hidden again.
        follow("https://game.example/ThirdPartyGames?redirect=https://shop.example/#/gamearea")
        assertEquals("https://game.example/ThirdPartyGames?redirect=https://shop.example/#/gamearea", page.url)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar).visibility)
        activity.onBackPressed()
        assertEquals("https://shop.example/#/gamearea", shadowOf(page).lastLoadedUrl)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun loginInfoLoadsItsRedirectAndReportsTheDevice() {
        // Pointing the report URL at the backend's server makes the device report land in
        // backend.state.deviceReports, where the test can read it.
        PayRequestTask.REPORT_URL = backend.server.baseUrl() + "WebApi/Game/SpreaderShareHongMoneyPay"
        openShop()
        follow("https://shop.example/Device/LoginInfo?token=tok9&redirect=/#/my")
        assertEquals("https://store.example/#/my", page.url)
        until { backend.state.deviceReports.isNotEmpty() }
        val info = "token=tok9&deviceId=" + AndroidUtils.getDeviceId(activity)
        // The report is the token and device id joined as a query string and encrypted with
        // CryptoUtils, so the test rebuilds the same bytes to compare.
        assertEquals(listOf(CryptoUtils.encrypt(info, "ENCRYPTION_KEY")), backend.state.deviceReports)
        // without network the report is dropped: nothing escapes its thread
        PayRequestTask.REPORT_URL = "http://localhost:1/"
        // run() is called on the test thread, so any exception from the refused connection would
        // fail the test right here.
        PayRequestTask(RequestBody.create(null, "{}")).run()
    }
}
