/*
 * Tests the My tab of the home screen and the screens it leads to, under Robolectric with the fake
 * Backend. myTab() opens a home that has its answers, switches to the tab, waits for the
 * fragment's view and returns its data binding; each call opens a new home, so changes made to the
 * server in between show up. opens() clicks a row and returns the fragment class named in the
 * intent that was started. Other tests check the team counts on the members screen and the
 * favourites list.
 */
package cn.talnotix.renrenli.my

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.goods.GoodsFragment
import cn.talnotix.renrenli.home.answeredHome
import cn.talnotix.renrenli.home.openStarted
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.wallet.register
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.FragmentMyBinding

@RunWith(RobolectricTestRunner::class)
class MyFragmentTest {
    @get:Rule
    val backend = Backend()

    private fun myTab(): Pair<HomeActivity, FragmentMyBinding> {
        val home = backend.answeredHome()
        home.findViewById<View>(R.id.tabMy).performClick()
        until { home.supportFragmentManager.findFragmentByTag("MyFragment")?.view != null }
        // The binding is read from the MyFragment view, so its fields are the tab's own views.
        return home to DataBindingUtil.getBinding<FragmentMyBinding>(home.supportFragmentManager.findFragmentByTag("MyFragment")!!.view!!)!!
    }

    private fun opens(home: HomeActivity, row: View) =
            row.performClick().let { shadowOf(home).nextStartedActivity.getSerializableExtra("fragment") }

    @Test
    fun theMyTabShowsTheUserAndOpensItsScreens() {
        // Before login, the favourites row leads to the login screen instead.
        myTab().let { (home, my) -> assertEquals(LoginFragment::class.java, opens(home, my.favoriteText)) }
        val user = loggedIn(backend, "13800000061")
        // A user with no nickname is shown by phone number.
        myTab().let { (_, my) -> until { my.phoneText.text.toString() == "13800000061" } } // no nickname yet
        // The nickname is changed straight in the server state, and a freshly opened tab must show
        // it in place of the phone.
        user.nickName = "小明"
        val (home, my) = myTab()
        until { my.phoneText.text.toString() == "小明" }
        assertEquals(SettingFragment::class.java, opens(home, my.settingsIcon))
        assertEquals(TabsOrderFragment::class.java, opens(home, my.orderText))
        assertEquals(FavouriteGoodsFragment::class.java, opens(home, my.favoriteText))
    }

    @Test
    fun membersOpenWithTheTeamsAllTimeCounts() {
        val user = loggedIn(backend, "13800000065")
        backend.register("13900000011", user.id)
        backend.register("13900000012", user.id)
        // Two users invited directly and one invited by the first of them give 3 in all: 2 at
        // level one, 1 at level two, 0 at level three.
        backend.register("13900000013", backend.state.userByPhone("13900000011").id)
        val (home, my) = myTab()
        shadowOf(home).clearNextStartedActivities() // the permission request of the home screen
        my.levelText.performClick()
        // The members screen starts after an answer arrives, so the test waits for the next
        // started activity.
        until { shadowOf(home).peekNextStartedActivity() != null }
        val members = openStarted(home)
        assertEquals("全部：3", members.findViewById<TextView>(R.id.recommendUserTotal).text.toString())
        assertEquals("一级：2;\t\t二级：1;\t\t三级：0;", members.findViewById<TextView>(R.id.recommendUserDetail).text.toString())
    }

    @Test
    fun favouritesListTheGoodsAndARowOpensTheGoodsScreen() {
        loggedIn(backend, "13800000063").favGoods.addAll(listOf(101L, 102L))
        val activity = open(FavouriteGoodsFragment::class)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        until { (list.adapter as GoodsAdapter).items.size == 2 }
        // Rows are keyed by goods name, so the test does not depend on the order of the list.
        val shown = (0..1).map { row(list, it) }.associateBy { it.findViewById<TextView>(R.id.card_name).text.toString() }
        assertEquals(setOf("智能手机X1", "老人手机"), shown.keys)
        assertEquals("全面屏 长续航", shown.getValue("智能手机X1").findViewById<TextView>(R.id.card_desc).text.toString())
        shown.getValue("老人手机").performClick()
        val goods = next(activity)
        assertEquals(GoodsFragment::class.java, goods.getSerializableExtra("fragment"))
        // The row for 老人手机 opens the goods screen with goodsId 102 in its argument bundle.
        assertEquals(102L, goods.getBundleExtra("argument").getLong("goodsId"))
    }
}
