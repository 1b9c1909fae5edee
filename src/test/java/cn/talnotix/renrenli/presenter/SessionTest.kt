/*
 * Exercises SimpleUserPresenter's SMS login under Robolectric, with the Backend rule issuing codes
 * and tokens. In the first test, a known phone asks for a code and the test reads the issued code
 * from the backend state. It logs in with that code and compares what TokenStore saved with the
 * server's token, user id and phone. The second test logs in with a code that was never issued.
 * Only the server's message may appear: no token is kept and the activity stays open.
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.ViewModelProviders
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.TokenStore

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val backend = Backend()

    private val phone = "13800138000"

    @Test
    fun loginWithTheIssuedCodeStoresTheSession() {
        backend.state.loginAs(phone)
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val presenter = ViewModelProviders.of(activity).get(SimpleUserPresenter::class.java)
        // The text view only gives the countdown something to disable.
        val tips = TextView(activity).apply { text = "获取验证码" }
        presenter.sendSmsCode(activity, tips, phone)
        until { backend.state.lastSmsCode(phone) != null }
        // the countdown runs while the code is on its way
        until { !tips.isEnabled }

        // The code the server issued is used unchanged, and a successful login ends with the
        // activity finishing.
        presenter.login(activity, phone, backend.state.lastSmsCode(phone))
        until { TokenStore.getToken(activity) != "" }
        assertEquals(backend.state.tokenOf(phone), TokenStore.getToken(activity))
        // TokenStore's code holds the user's id as text.
        assertEquals(backend.state.userByPhone(phone).id.toString(), TokenStore.getCode(activity))
        assertEquals(phone, TokenStore.getPhone(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndLeavesNoSession() {
        backend.state.loginAs(phone)
        val activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        val presenter = ViewModelProviders.of(activity).get(SimpleUserPresenter::class.java)
        presenter.login(activity, phone, "000000")
        // The toast is polled because the server answers asynchronously.
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast())
        // An empty token means no session was saved.
        assertEquals("", TokenStore.getToken(activity))
        assertFalse(activity.isFinishing)
    }
}
