/*
 * Drives the app's two entry activities under Robolectric, idling the main looper by hand. The
 * load activity first shows a splash fragment. After 1.5 seconds of looper time it swaps in a web
 * view on the shop page, whose back key walks the page history before it finishes the screen. The
 * home activity starts on the Home tab. Clicking each tab's radio button must leave exactly one
 * matching fragment visible, and the window's status bar color follows the tab.
 */
package cn.talnotix.renrenli.common

import android.graphics.Color
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioButton
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.cart.ShopCartFragment
import cn.talnotix.renrenli.home.HomeFragment
import cn.talnotix.renrenli.my.MyFragment
import cn.talnotix.renrenli.sort.SortFragment
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.wallet.WalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val backend = Backend()

    /**
     * Sends a full down and up pair because an Activity treats back as pressed only on the key's
     * release after a tracked press, so a lone event would not count.
     */
    private fun pressBack(activity: LoadActivity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun loadActivityShowsTheSplashThenTheWebShop() {
        val shop = Robolectric.buildActivity(LoadActivity::class.java).setup()
        val activity = shop.get()
        // Running the queued main-thread work lets the splash fragment's transaction commit before
        // its visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("LoadingFragment")!!.isVisible)
        until { activity.findViewById<ImageView>(R.id.loadingImg).drawable != null } // the image loader decodes it aside
        assertNull(activity.findViewById(R.id.webView))

        // Advancing the clock by 1500 ms runs the splash's delayed step, which is what adds the
        // web view container that was absent before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val page = activity.findViewById<ViewGroup>(R.id.webView).getChildAt(0) as WebView
        assertEquals("https://shop.example", page.url)
        shadowOf(page).pushEntryToHistory(page.url) // the pages' history, kept by the engine

        // back goes back in the page; at the shop's first page it leaves, not back to the splash
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://shop.example/#/goods/3"))
        // The client returning true means it handled the link itself, and the pushed entry gives
        // the page two history entries. The first back press pops one and keeps the activity open,
        // and the second finds none and finishes it.
        shadowOf(page).pushEntryToHistory(page.url)
        pressBack(activity)
        assertEquals("https://shop.example", page.url)
        assertFalse(activity.isFinishing)
        pressBack(activity)
        assertTrue(activity.isFinishing)
        shop.destroy() // the page is released with the screen
        assertTrue(shadowOf(page).wasDestroyCalled())
    }

    @Test
    fun homeActivityOpensOnTheHomeTabAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // single throws unless exactly one fragment is visible, so a tab switch that left two
        // shown, or none, fails here.
        fun shown() = activity.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(activity.findViewById<RadioButton>(R.id.tabHome).isChecked)
        assertTrue(shown() is HomeFragment)
        assertEquals(R.id.HomeContainer, shown().id)
        // The loop ends on Home on purpose, so the status bar check after it starts from the Home
        // tab.
        for ((tab, screen) in listOf(R.id.tabSort to SortFragment::class, R.id.tabWallet to WalletFragment::class,
                R.id.tabCart to ShopCartFragment::class, R.id.tabMy to MyFragment::class, R.id.tabHome to HomeFragment::class)) {
            activity.findViewById<RadioButton>(tab).performClick()
            // Idling after each click lets the fragment switch commit before the visible fragment
            // is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isInstance(shown()))
        }
        // the tabs' own status bar: white on Home, R.color.status_bar on My
        assertEquals(Color.WHITE, activity.window.statusBarColor)
        activity.findViewById<RadioButton>(R.id.tabMy).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ContextCompat.getColor(activity, R.color.status_bar), activity.window.statusBarColor)
    }
}
