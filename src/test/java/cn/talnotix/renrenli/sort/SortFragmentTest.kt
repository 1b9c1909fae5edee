/*
 * Tests the category tab and the goods list each category opens. The first test switches to the
 * sort tab, waits for the category tree's names and taps a sub-category. It checks that the
 * started SortDetailFragment gets that category's id as its sort argument and lists only matching
 * goods. The second test records requests, opens a top category from home and swipes the list past
 * its end. Exactly one request for Page=2 must follow.
 */
package cn.talnotix.renrenli.sort

import android.widget.RadioButton
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.home.home
import cn.talnotix.renrenli.home.openStarted
import cn.talnotix.renrenli.home.recordRequests
import cn.talnotix.renrenli.home.row
import cn.talnotix.renrenli.home.sent
import cn.talnotix.renrenli.home.settle
import cn.talnotix.renrenli.home.shown
import cn.talnotix.renrenli.home.swipe
import cn.talnotix.renrenli.home.screenOf
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SortFragmentTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun sortTabShowsTheTreeAndASubCategoryOpensItsGoods() {
        val activity = home()
        activity.findViewById<RadioButton>(R.id.tabSort).performClick()
        until { shown(activity).contains("智能手机") }
        val texts = shown(activity)
        assertTrue(texts.containsAll(listOf("数码家电", "食品生鲜", "美妆个护", "金币专区", "游戏专区", "手机", "耳机音响", "老年手机")))

        row(activity, "智能手机").performClick()
        val detail = openStarted(activity)
        val (screen, args) = screenOf(detail.intent)
        assertEquals(SortDetailFragment::class.java to 111L, screen to args!!.getLong("sort"))
        until { shown(detail).contains("智能手机X1") }
        assertTrue(!shown(detail).contains("老人手机"))
    }

    @Test
    fun loadMoreAsksForTheNextPage() {
        recordRequests()
        val activity = home()
        until { shown(activity).contains("数码家电") }
        row(activity, "数码家电").performClick()
        val detail = openStarted(activity)
        until { shown(detail).containsAll(listOf("智能手机X1", "老人手机", "蓝牙耳机", "便携音箱")) }
        val list = detail.findViewById<WrapRecyclerView>(R.id.sortDetailContent)
        // settle lets the detail list finish laying out, so the swipes act on rows that are in
        // place.
        settle(detail)
        swipe(list, 300f, 0f) // down to the last row
        // The record is cleared only after reaching the bottom, so only the request caused by the
        // further swipe is counted.
        sent.clear()
        swipe(list, 300f, 200f) // and on
        until { sent.isNotEmpty() && list.adapter!!.itemCount == 4 } // the footer goes when the last page is told
        assertTrue(sent.toString(), sent.single().contains("GoodsListByType?GoodsType=1&Page=2"))
        // The row count check shows that the answer to the page 2 request repeated no row already
        // shown.
        assertEquals(1, list.page)
        assertEquals(1, shown(detail).count { it == "智能手机X1" })
    }
}
