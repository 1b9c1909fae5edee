package cn.talnotix.renrenli.recommend

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import java.text.SimpleDateFormat
import java.util.Calendar

class RecommendPagerAdapter(private val type: Int, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * Calendar.MONTH is 0-based, so this gives a value from 1 to 12.
     */
    private val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    private val monthFormat = SimpleDateFormat("MMMM")

    /**
     * Every page gets a ContentFragment of the same type, and the position is not used.
     */
    override fun getItem(position: Int): Fragment {
        return ContentFragment.newInstance(type)
    }

    override fun getCount(): Int {
        // One "all" page plus one page per month so far this year, e.g. 4 pages in March.
        return currentMonth + 1
    }

    override fun getPageTitle(position: Int)  = if (0 == position)
        "全部"
    else {
        val calendar = Calendar.getInstance()
        // Used as a 0-based month, position 1 is the current month and the last position is
        // January.
        // From the 1st, so that on the 29th-31st a shorter month does not roll over into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.MONTH, currentMonth - position)
        monthFormat.format(calendar.timeInMillis)
    }

}
