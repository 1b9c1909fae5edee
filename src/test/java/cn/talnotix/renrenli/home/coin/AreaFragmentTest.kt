/*
 * Drives the coin area, the home category that lists goods bought with coins, under Robolectric
 * against the fake Backend rule, from a logged-in home screen down to its goods pages and its
 * records screen. area() does the shared opening, pageView() and page() read one pager page, and
 * the tests cover sorting by tab, refresh and load-more paging, and lists or records left before
 * their answers arrive. holdAnswersTo, sent and the other home helpers act on shared test state,
 * so a hold stays on until a test sets it back to null.
 */
package cn.talnotix.renrenli.home.coin

import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.home.holdAnswersTo
import cn.talnotix.renrenli.home.home
import cn.talnotix.renrenli.home.logIn
import cn.talnotix.renrenli.home.openStarted
import cn.talnotix.renrenli.home.pull
import cn.talnotix.renrenli.home.recordRequests
import cn.talnotix.renrenli.home.row
import cn.talnotix.renrenli.home.sent
import cn.talnotix.renrenli.home.settle
import cn.talnotix.renrenli.home.shown
import cn.talnotix.renrenli.home.swipe
import cn.talnotix.renrenli.trade.texts
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.TokenStore
import java.time.Duration

/**
 * Each test gets a fresh Backend rule, so the server state set up with loginAs and credit starts
 * empty every time.
 */
@RunWith(RobolectricTestRunner::class)
class AreaFragmentTest {
    @get:Rule
    val backend = Backend()

    // The coin-area goods: coins asked 50, 30, 20; sold 40, 120, 75; order weight 80, 60, 70.
    private val cup = "保温杯（金币兑换）"
    private val rice = "大米10斤（金币兑换）"
    private val soap = "洗衣液（金币兑换）"
    private val names = listOf(cup, rice, soap)

    /** The coin area as the home category opens it, for a user logged in on the phone; [hold]: see holdAnswersTo. */
    private fun area(phone: String, hold: String? = null): AppActivity {
        // Request recording starts before home() so that requests sent while the home screen opens
        // also land in sent.
        recordRequests()
        holdAnswersTo = hold
        val activity = home()
        logIn(backend.state, activity, phone)
        // The tap reads the area sort id from TokenStore, so the click waits until both the row
        // text and the stored id 8 are in place.
        until { shown(activity).contains("金币专区") && TokenStore.getAreaSortId(activity) == 8L } // the tap reads the stored id
        row(activity, "金币专区").performClick()
        return openStarted(activity)
    }

    /**
     * The adapter cast and getFragment tie this helper to GoodsPagerAdapter; the result is null
     * once the pager has dropped that page's view.
     */
    private fun pageView(area: AppActivity, index: Int) =
            (area.findViewById<ViewPager>(R.id.coinAreaContent).adapter as GoodsPagerAdapter).getFragment(index).view

    /** The goods names that page [index] of the area shows, in order. */
    private fun page(area: AppActivity, index: Int): List<String> {
        // shown(area) is called first and its result ignored, so the page view is read after that
        // call rather than before it.
        shown(area)
        // Only texts that match one of the three goods names count, so prices and labels are
        // skipped; a page with no view gives an empty list.
        return pageView(area, index)?.let { texts(it).filter { text -> text in names } } ?: emptyList()
    }

    @Test
    fun coinAreaShowsReturnedCoinsSortedListsAndRecords() {
        backend.state.loginAs("13800000007")
        // 12.5 credited as plate_to_return_money is the value that coinAreaValue must end with,
        // and the records screen later lists it as +12.5.
        backend.state.credit("13800000007", "plate_to_return_money", 12.5)
        val area = area("13800000007")
        until { area.findViewById<TextView>(R.id.coinAreaValue).text.endsWith("12.5") }
        until { page(area, 0).size == 3 && page(area, 1).size == 3 }
        // Page 0 sorts by order weight, highest first: cup 80, soap 70, rice 60.
        assertEquals(listOf(cup, soap, rice), page(area, 0))
        // Page 1 sorts by number sold, highest first: rice 120, soap 75, cup 40.
        assertEquals(listOf(rice, soap, cup), page(area, 1))

        val tab = area.findViewById<TabLayout>(R.id.coinAreaTab).getTabAt(2)!!
        tab.select()
        until { page(area, 2).size == 3 }
        // After the first tap, page 2 sorts by coins asked, lowest first: soap 20, rice 30, cup
        // 50.
        assertEquals(listOf(soap, rice, cup), page(area, 2))
        // Tapping the selected tab again reverses the order to cup 50, rice 30, soap 20, so the
        // wait is for cup to come first.
        tab.select()
        until { page(area, 2).firstOrNull() == cup }
        assertEquals(listOf(cup, rice, soap), page(area, 2))
        assertEquals(R.drawable.ic_shop_filter, shadowOf(tab.icon).createdFromResId)

        area.findViewById<TextView>(R.id.coinAreaRecord).performClick()
        until { shown(area).containsAll(listOf("系统充值", "+12.5", "可用:12.5\t\t冻结:0")) }
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp") // a phone's screen, where the rows fit
    fun afterARefreshLoadMoreAsksForPageTwoAndNoRecordsShowTheirEmptyText() {
        val area = area("13800000008")
        until { page(area, 0).size == 3 }
        val list = pageView(area, 0)!!.findViewById<WrapRecyclerView>(R.id.recyclerview)
        // Setting page to 4 by hand stands in for a list that has already paged down; the pull
        // must reset it to 1.
        list.page = 4 // as after paging down
        pull(list.parent as SwipeRefreshLayout)
        until { list.page == 1 && !(list.parent as SwipeRefreshLayout).isRefreshing }
        settle(area)
        swipe(list, 300f, 0f) // down to the last row
        // The first swipe's requests are cleared, so sent holds only what the swipe past the last
        // row asks for.
        sent.clear()
        swipe(list, 300f, 200f) // and on
        until { sent.isNotEmpty() && list.adapter!!.itemCount == 3 } // the footer goes when the last page is told
        // After the refresh, load-more must ask for Page=2 sorted by order_weight, and it must
        // send exactly one request.
        assertTrue(sent.toString(), sent.single().contains("OrderField=order_weight&Page=2"))

        until { area.findViewById<TextView>(R.id.coinAreaRecord).visibility == android.view.View.VISIBLE }
        area.findViewById<TextView>(R.id.coinAreaRecord).performClick()
        // This user has no credited money, so the records screen shows its empty-list text.
        until { shown(area).contains("暂无记录") }
    }

    @Test
    fun aListTheUserLeavesBeforeItsAnswerShowsAgainOnReturn() {
        // Answers to every ExChangeAreaGoodsList request are held, so both list pages stay waiting
        // after they send.
        val area = area("13800000010", hold = "ExChangeAreaGoodsList")
        // Two list requests means the pager created pages 0 and 1 before the tab change.
        until { sent.count { "ExChangeAreaGoodsList" in it } == 2 }
        val tabs = area.findViewById<TabLayout>(R.id.coinAreaTab)
        shown(area)
        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Two computeScroll calls finish the pager's scroll animation under the paused looper, so
        // it drops the off-screen page 0.
        repeat(2) { area.findViewById<ViewPager>(R.id.coinAreaContent).computeScroll() } // frames that end the pager's scroll
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertNull(pageView(area, 0)) // the pager dropped the first list before its answer came
        // Releasing the hold lets the waiting answers arrive; page 0 must still be filled once the
        // user returns to it.
        holdAnswersTo = null
        until { page(area, 2).size == 3 }
        tabs.getTabAt(0)!!.select()
        until { page(area, 0) == listOf(cup, soap, rice) }

        // the records page, left before its answers come
        until { area.findViewById<TextView>(R.id.coinAreaRecord).visibility == android.view.View.VISIBLE }
        // Holding answers under UserManager/ keeps the two record requests unanswered until the
        // screen has been left.
        holdAnswersTo = "UserManager/"
        sent.clear()
        area.findViewById<TextView>(R.id.coinAreaRecord).performClick()
        until { sent.any { "UserAccountInfo" in it } && sent.any { "PlatToReturnRecord" in it } }
        area.onBackPressed()
        holdAnswersTo = null
        // answered() delivers the held answers after back, and no RecordFragment may come back
        // when they arrive.
        backend.answered()
        assertTrue(area.supportFragmentManager.fragments.none { it is RecordFragment })
    }
}
