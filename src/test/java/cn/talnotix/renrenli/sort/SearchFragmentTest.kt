/*
 * Tests the search screen, which is reached by tapping the home screen's search tips and following
 * the activity that tap starts. find types a keyword into the search field and fires the IME
 * search action, the same path the keyboard's search key takes. Results are then read back from
 * the texts shown on screen. One test logs in, searches, adds a good to the server's cart and then
 * searches for something absent. The other starts from an empty result and checks that adding
 * while logged out leads to the login screen.
 */
package cn.talnotix.renrenli.sort

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.home.home
import cn.talnotix.renrenli.home.logIn
import cn.talnotix.renrenli.home.openStarted
import cn.talnotix.renrenli.home.row
import cn.talnotix.renrenli.home.shown
import cn.talnotix.renrenli.my.LoginFragment
import cn.talnotix.renrenli.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @get:Rule
    val backend = Backend()

    /**
     * openStarted is given the home activity after the click, so it can follow the activity that
     * click started.
     */
    private fun search() = home().let { it.findViewById<android.view.View>(R.id.searchTips).performClick(); openStarted(it) }

    private fun find(screen: android.app.Activity, keyword: String) =
            screen.findViewById<EditText>(R.id.searchInput).run { setText(keyword); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

    @Test
    fun searchListsMatchingGoodsAndAddsToTheServersCart() {
        val screen = search()
        logIn(backend.state, screen, "13800000006")
        find(screen, "手机")
        until { shown(screen).containsAll(listOf("智能手机X1", "老人手机")) }
        // A good that does not match is absent, so the keyword filters the list rather than
        // listing everything.
        assertFalse(shown(screen).contains("蓝牙耳机"))

        row(screen, "老人手机").findViewById<android.view.View>(R.id.home_com_goods_add_to_cart).performClick()
        until { ShadowToast.getTextOfLatestToast() == "添加成功" }
        val cart = backend.state.userByPhone("13800000006").cart.single()
        // The goods id and the count are compared as a pair, so one assertion reports both.
        assertEquals(102L to 1, cart.goods.id to cart.count)

        find(screen, "没有这种商品")
        until { shown(screen).contains(screen.getString(R.string.text_empty)) }
        // The second search replaces the earlier results instead of adding to them.
        assertFalse(shown(screen).contains("老人手机"))
    }

    @Test
    fun aFirstEmptyResultShowsTheEmptyStateAndAddingLoggedOutAsksForLogin() {
        val screen = search()
        find(screen, "没有这种商品")
        until { shown(screen).contains(screen.getString(R.string.text_empty)) }

        find(screen, "耳机")
        until { shown(screen).contains("蓝牙耳机") }
        assertFalse(shown(screen).contains(screen.getString(R.string.text_empty)))
        row(screen, "蓝牙耳机").findViewById<android.view.View>(R.id.home_com_goods_add_to_cart).performClick()
        // the home screen's permission request is a started activity too
        until { shadowOf(screen).peekNextStartedActivity()?.getSerializableExtra("fragment") == LoginFragment::class.java }
    }
}
