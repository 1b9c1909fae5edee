/*
 * Checks the recommendation statistics screens, which show the logged-in user's team by month: its
 * members, the orders they paid and the rewards earned. Before each test a team is built through
 * the backend API. It has a buyer invited by the user, a second user invited by the buyer, and one
 * paid order for goods 103. Each test opens RecommendFragment with a type argument, where 0 gives
 * members, 1 orders and 2 rewards. It waits for the month header texts and reads the current page
 * of the month pager through its adapter. Month tabs, list tabs and the filter drawer are driven
 * as a user would drive them, and the rendered texts are compared.
 */
package cn.talnotix.renrenli.recommend

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.wallet.api
import cn.talnotix.renrenli.wallet.login
import cn.talnotix.renrenli.wallet.register
import cn.talnotix.renrenli.wallet.screen
import cn.talnotix.renrenli.wallet.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecommendTest {
    @get:Rule
    val backend = Backend()
    private val buyer = "13900000001"

    /** The user's team: the buyer (level 1), who paid an order of 89, and the buyer's invitee (level 2). */
    @Before
    fun team() {
        backend.login("13800000001")
        // register takes the inviter's id and returns the new user's token. That makes the buyer
        // level 1 under the user and 13900000002 level 2.
        val token = backend.register(buyer, backend.state.userByPhone("13800000001").id)
        backend.register("13900000002", backend.state.userByPhone(buyer).id)
        // The 100 credited covers the order of 89 paid below. Every API call here uses the buyer's
        // token.
        backend.state.credit(buyer, "x_money", 100.0)
        val address = backend.api("UserManager/AddReceiveInfo", "token" to token, "name" to "李四", "address" to "科技园1号",
                "mobile" to buyer, "area_code" to "440305").getLong("data")
        // CreateOrderFromGoods answers with an array of order ids, and the single id is taken from
        // it.
        val order = backend.api("TradeManager/CreateOrderFromGoods", "token" to token, "goods_id" to 103, "goods_count" to 1)
                .getJSONArray("data").getLong(0)
        backend.api("TradeManager/FillReceiveInfo", "token" to token, "order_id" to order, "receive_id" to address)
        // After this payment the order statistics show one order waiting for confirmation.
        backend.api("TradeManager/ApplyPayVer3", "token" to token, "orderlist" to order, "discount" to 0, "trans_type" to 3)
    }

    /** Statistics of [type], started as the My tab starts them. */
    private fun statistics(type: Int) = screen(RecommendFragment::class.java, Bundle().apply { putInt("type", type) })

    private fun text(a: AppActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun months(a: AppActivity) = a.findViewById<TabLayout>(R.id.recommendUserTab).tabCount

    private fun month(a: AppActivity, position: Int) = a.findViewById<TabLayout>(R.id.recommendUserTab).getTabAt(position)!!.select()

    /** The list page of the month tab shown now. */
    private fun page(a: AppActivity): View {
        val pager = a.findViewById<ViewPager>(R.id.recommendUserPager)
        // instantiateItem at the current position yields that month's ContentFragment, whose view
        // holds the list.
        return (pager.adapter!!.instantiateItem(pager, pager.currentItem) as ContentFragment).view!!
    }

    private fun listTab(page: View, position: Int) = page.findViewById<TabLayout>(R.id.recommendUserTitle).getTabAt(position)!!.select()

    @Test
    fun membersByMonthAndTheFilterNarrowsTheList() {
        val a = statistics(0)
        // Both team members count, one at each of the first two levels.
        until { text(a, R.id.recommendUserMonthCount) == "全部：2" }
        assertEquals("一级：1;\t\t二级：1;\t\t三级：0;", text(a, R.id.recommendUserMonthDetail))
        // Neither member is verified, so the summary reads 0 verified and 2 unverified.
        assertTrue(texts(page(a)).contains("已认证：0|未认证：2"))
        listTab(page(a), 1)
        // List tab 1 shows the member rows under a user and binding time header.
        assertTrue(texts(page(a)), texts(page(a)).contains("用户|绑定时间"))
        assertTrue(texts(page(a)).contains("13900000001") && texts(page(a)).contains("13900000002"))

        if (months(a) > 2) { // last month, none in January
            month(a, 2)
            until { text(a, R.id.recommendUserMonthCount).endsWith("：0") && texts(page(a)).contains("未认证：0") }
        }
        // Month tab 1 holds both members.
        month(a, 1)
        until { text(a, R.id.recommendUserMonthCount).endsWith("：2") && texts(page(a)).contains("未认证：2") }

        shadowOf(a).clickMenuItem(R.id.recommendUserActionFilter)
        val frame = Canvas(Bitmap.createBitmap(720, 640, Bitmap.Config.ARGB_8888))
        // Twenty rounds of drawing a frame and advancing the main looper by 50 ms give the drawer
        // 20 × 50 = 1000 ms to finish opening before isDrawerOpen is checked.
        repeat(20) { texts(a); a.window.decorView.draw(frame); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertTrue(a.findViewById<DrawerLayout>(R.id.recommendDrawer).isDrawerOpen(Gravity.END))
        // Choosing male and confirming narrows the list to one member, the buyer.
        a.findViewById<View>(R.id.view_male).performClick()
        // The confirm button is found by its text, and exactly one view may carry it.
        ArrayList<View>().apply { a.window.decorView.findViewsWithText(this, "确定", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        until { texts(page(a)).contains("未认证：1") }
        listTab(page(a), 1)
        assertTrue(texts(page(a)).contains("13900000001"))
        assertFalse(texts(page(a)).contains("13900000002"))
    }

    @Test
    @Config(qualifiers = "ja") // month tabs read as "5月"
    fun recommendedOrdersAndRewardsByMonth() {
        val orders = statistics(1)
        // The buyer's paid order is the one order waiting for confirmation.
        until { text(orders, R.id.recommendUserMonthDetail) == "待确认：1" }
        assertEquals("全部：1", text(orders, R.id.recommendUserTotal))
        assertTrue(texts(page(orders)).contains("待确认：1|已确认：0"))
        assertTrue(texts(page(orders)).contains("购买用户：13900000001"))
        // The order's amount shows as ￥89.
        assertTrue(texts(page(orders)).contains("￥89"))
        // the list follows its own tab when the month's data arrives again
        listTab(page(orders), 1)
        // all keeps the view of list tab 1 from before the month switch, so it can be checked
        // after the data reloads.
        val all = page(orders)
        month(orders, 1)
        val title = orders.findViewById<TabLayout>(R.id.recommendUserTab).getTabAt(1)!!.text
        // The month count starts with the tab's own title, so the expected text is built from it.
        until { text(orders, R.id.recommendUserMonthCount) == "$title：1" }
        assertFalse(texts(all).contains("购买用户"))
        if (months(orders) > 2) {
            month(orders, 2)
            until { text(orders, R.id.recommendUserMonthDetail) == "待确认：0" }
        }

        val rewards = statistics(2)
        // The reward is one tenth of the order, 89 × 0.1 = 8.9, and it is still frozen.
        until { text(rewards, R.id.recommendUserMonthCount) == "全部：￥8.9" }
        assertEquals("冻结：￥8.9", text(rewards, R.id.recommendUserMonthDetail))
        until { texts(page(rewards)).contains("冻结中") }
        assertTrue(texts(page(rewards)).contains("来源|下单用户"))
        assertTrue(texts(page(rewards)).contains("13900000001") && texts(page(rewards)).contains("奖励￥8.9"))
    }
}
