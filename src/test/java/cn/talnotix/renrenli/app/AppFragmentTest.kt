/*
 * Robolectric tests of the app's shared fragment and activity behaviour, each run against the
 * backend rule. A status-98 answer opens the login once, and only without a stored token. A failed
 * request shows one non-cancelable tip dialog that finishes the activity. showFragment returns to
 * an earlier screen, confirm dialogs get default labels, and uncaught exceptions reach the
 * previous default handler.
 */
package cn.talnotix.renrenli.app

import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.LoadActivity
import cn.talnotix.renrenli.common.TestFragment
import cn.talnotix.renrenli.my.LoginFragment
import cn.talnotix.renrenli.presenter.SimpleUserPresenter
import cn.talnotix.renrenli.trade.OrderTracFragment
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.wallet.ExplainFragment
import cn.talnotix.renrenli.wallet.screen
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
import org.robolectric.shadows.ShadowDialog
import unnamed.TokenStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppFragmentTest {
    @get:Rule
    val backend = Backend()

    /** The web shop after its splash: two AppFragments (the splash's and the shop's) hear every answer. */
    private fun webShop(): LoadActivity {
        val activity = Robolectric.buildActivity(LoadActivity::class.java).setup().get()
        // Advances the main looper's clock 1.5 s so that every task due by then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return activity
    }

    /** A screen asks for the user's data in the web shop. */
    private fun askForTheUser(): LoadActivity {
        val activity = webShop()
        // ViewModelProviders.of(activity) gives the presenter scoped to this activity.
        ViewModelProviders.of(activity).get(SimpleUserPresenter::class.java).fetchUserInfo(activity)
        return activity
    }

    @Test
    fun status98OpensOneLoginOnlyWithoutAStoredToken() {
        val activity = askForTheUser()
        until { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginFragment::class.java, shadowOf(activity).nextStartedActivity.getSerializableExtra("fragment"))
        // Once the one start has been taken, the queue is empty, so only one login opened.
        assertNull(shadowOf(activity).nextStartedActivity)

        // a stored (expired) token: the server answers 98 again, but no login opens
        TokenStore.saveToken(activity, "expired", "1")
        val again = askForTheUser()
        backend.answered() // the first answer's toast is shown already: wait for this one
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun aFailedRequestShowsOneTipDialog() {
        // Backend's before() sets BASE_URL again for each test, so this change ends with the test.
        AppUtils.BASE_URL = "http://127.0.0.1:1/" // nothing answers there
        val activity = webShop() // its update check fails
        until { ShadowDialog.getLatestDialog() != null }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("出现错误", dialog.findViewById<TextView>(R.id.tip_text)!!.text.toString())
        // Back or an outside touch cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs what the click posted before the activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun showFragmentGoesBackToAnEarlierScreenOfItsHost() {
        val activity = screen(ExplainFragment::class.java)
        for (next in listOf(TestFragment::class, OrderTracFragment::class, ExplainFragment::class)) {
            activity.showFragment(next)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Showing ExplainFragment again must bring back its existing fragment and leave a single
        // back-stack entry.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ExplainFragment")!!.isVisible)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun aConfirmDialogWithoutItsOwnLabelsConfirmsWithOk() {
        val activity = screen(ExplainFragment::class.java)
        (activity.supportFragmentManager.findFragmentByTag("ExplainFragment") as AppFragment).showConfirmDialog("离开本页面", positiveListener = {})
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
    }

    @Test
    fun anUncaughtExceptionGoesOnToThePlatformsHandler() {
        val platform = Thread.getDefaultUncaughtExceptionHandler()
        val caught = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> caught += e }
        try {
            // Building AppActivity installs the app's handler, which must pass exceptions on to
            // the one that was default before, here the recording lambda.
            Robolectric.buildActivity(AppActivity::class.java).setup()
            val failure = IllegalStateException("failed")
            // The uncaught handler runs on the dying thread and join() returns only after it dies,
            // so the list is complete when checked.
            Thread { throw failure }.apply { start(); join() }
            assertEquals(listOf<Throwable>(failure), caught)
        } finally {
            // Restores the saved handler so that later tests see the usual one.
            Thread.setDefaultUncaughtExceptionHandler(platform)
        }
    }
}
