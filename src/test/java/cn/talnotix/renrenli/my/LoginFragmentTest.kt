/*
 * Holds the helpers that the tests in this package share and the login, register, logout and about
 * tests, all under Robolectric against the fake Backend. open() builds the same intent extras that
 * the app's AppActivity reads, runs the activity through its lifecycle, and returns it; loggedIn()
 * logs in on the fake server and copies the phone and token into TokenStore as the app would.
 * row(), settle() and latestAlert() are how the tests read lists, wait for bindings and reach
 * dialogs. Login and register take the SMS code the server issued through askCode().
 */
package cn.talnotix.renrenli.my

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.until
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopstub.ShopState
import unnamed.TokenStore
import java.time.Duration
import kotlin.reflect.KClass

/**
 * The Robolectric application used as the context for intents and TokenStore.
 */
internal val app: Application get() = RuntimeEnvironment.getApplication()

/** Starts [fragment] in a new AppActivity with the extras AppActivity.startFragment puts. */
internal fun open(fragment: KClass<*>, argument: Bundle? = null) = start(intentFor(fragment, argument))

/**
 * fragment holds the fragment's Java class and argument holds its Bundle, which may be null.
 */
internal fun intentFor(fragment: KClass<*>, argument: Bundle? = null): Intent =
        Intent(app, AppActivity::class.java).putExtra("fragment", fragment.java).putExtra("argument", argument)

/**
 * setup() takes the activity through create, start, resume and visible before it is returned.
 */
internal fun start(intent: Intent): AppActivity = launch(intent).setup().get()

internal fun launch(intent: Intent) = Robolectric.buildActivity(AppActivity::class.java, intent)

/**
 * The intent the activity last started, taken off the shadow's queue; null if none was started.
 */
internal fun next(activity: AppActivity): Intent = shadowOf(activity).nextStartedActivity

/**
 * The token comes from the server, and TokenStore gets the phone and the token together with the
 * user id as a string, just as a login in the app leaves them.
 */
internal fun loggedIn(backend: Backend, phone: String): ShopState.User {
    val token = backend.state.loginAs(phone)
    TokenStore.savePhone(app, phone)
    return backend.state.userByPhone(phone).also { TokenStore.saveToken(app, token, "${it.id}") }
}

/** Lays the list out and gives the item view of row [index]. */
internal fun row(list: RecyclerView, index: Int): View {
    val exactly = View.MeasureSpec.EXACTLY
    // Measuring and laying out at 720 by 1280 px binds the rows that fit in that area; a row
    // further down has no holder and the !! below throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(720, exactly), View.MeasureSpec.makeMeasureSpec(1280, exactly))
    list.layout(0, 0, 720, 1280)
    return list.findViewHolderForAdapterPosition(index)!!.itemView
}

/** Lets the bindings run (they wait for the next frame). */
internal fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

internal fun Activity.enter(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * null when no toast has been shown.
 */
internal fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/**
 * The cast fails if the latest dialog is not a support AlertDialog.
 */
internal fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    @get:Rule
    val backend = Backend()
    private val phone = "13800000021"

    /** The code the server issued for the phone typed. */
    private fun askCode(activity: AppActivity): String {
        activity.enter(R.id.etPhone, phone)
        activity.findViewById<View>(R.id.tvSms).performClick()
        until { backend.state.lastSmsCode(phone) != null }
        return backend.state.lastSmsCode(phone)
    }

    @Test
    fun loginWithTheIssuedCodeStoresTheTokenAndCloses() {
        // Only the effect on the server state is needed here; the returned token is not kept.
        backend.state.loginAs(phone)
        val activity = open(LoginFragment::class)
        val login = activity.findViewById<Button>(R.id.btnLogin)
        val code = activity.findViewById<EditText>(R.id.etCode)
        assertFalse(login.isEnabled)
        // a number the server refuses leaves the send button for another try
        activity.enter(R.id.etPhone, "2" + phone.drop(1))
        activity.findViewById<View>(R.id.tvSms).performClick()
        until { toast() == "发送失败" }
        assertTrue(activity.findViewById<View>(R.id.tvSms).isEnabled)
        val issued = askCode(activity)
        backend.answered() // the code's own answer and tip come before the login's
        assertFalse(login.isEnabled)
        // Whatever the issued code is, the code typed here differs from it: 222222 if the issued
        // code is 111111, otherwise 111111.
        code.setText(if (issued == "111111") "222222" else "111111")
        login.performClick()
        until { toast() == "验证码错误或已失效" }
        assertFalse(activity.isFinishing)

        code.setText(issued)
        // The login button is enabled through a binding that waits for the next frame, hence the
        // settle before the check.
        settle()
        assertTrue(login.isEnabled)
        login.performClick()
        until { activity.isFinishing }
        assertEquals(backend.state.tokenOf(phone), TokenStore.getToken(app))
    }

    @Test
    fun registerWithAnInviterCreatesTheAccountAndTheReferral() {
        val inviter = loggedIn(backend, "13800000022")
        // Clearing TokenStore keeps the inviter on the server but logs the app out before
        // registering.
        TokenStore.clear(app)
        val activity = open(RegisterFragment::class)
        val submit = activity.findViewById<Button>(R.id.btnRegister)
        activity.enter(R.id.etPhone, phone)
        settle()
        assertFalse(submit.isEnabled)
        activity.enter(R.id.etCode, askCode(activity))
        // The inviter's user id is what goes in the invite field; the server records it as the new
        // user's spreader.
        activity.enter(R.id.etInvite, inviter.id.toString())
        settle()
        assertTrue(submit.isEnabled)
        submit.performClick()
        until { activity.isFinishing }
        assertEquals(inviter.id, backend.state.userByPhone(phone).spreader)
        assertEquals(backend.state.tokenOf(phone), TokenStore.getToken(app))
    }

    @Test
    fun logoutAfterConfirmEndsTheTokenOnTheServerAndInTheApp() {
        loggedIn(backend, phone)
        val activity = open(SettingFragment::class)
        val button = activity.findViewById<TextView>(R.id.loginOrOut)
        button.performClick()
        // The token must still be there after the first click, because logout waits for the
        // confirm dialog.
        assertTrue(TokenStore.getToken(app) != "")
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { TokenStore.getToken(app) == "" }
        assertNull(backend.state.tokenOf(phone))
        // After logout the settings screen starts the login screen.
        assertEquals(LoginFragment::class.java, next(activity).getSerializableExtra("fragment"))
    }

    @Test
    fun aboutShowsTheServersText() {
        val settings = open(SettingFragment::class)
        settings.findViewById<View>(R.id.aboutUs).performClick()
        val activity = start(next(settings))
        val text = activity.findViewById<TextView>(R.id.text)
        until { text.text.contains("人人利是一家购物返利商城") }
    }
}
