/*
 * Pages a list of sorts into SortPagerFragment instances, ten per page.
 */
package cn.talnotix.renrenli.home

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import cn.talnotix.renrenli.entities.Sort

class SortPagerAdapter(private val sorts: List<Sort>, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        val pageSorts = getPageSorts(position)
        return SortPagerFragment.newInstance(pageSorts)
    }

    // Sorts are shown ten per page
    private fun getPageSorts(page: Int): List<Sort> {
        val start = page * 10
        // With 23 sorts, page 2 has start 20 and end 23, so the last page holds the 3 left over.
        val end = if (start + 10 < sorts.size) start + 10 else sorts.size

        return sorts.subList(start, end)
    }

    override fun getCount(): Int {
        // This is the ceiling of size / 10: 23 sorts give 3 pages, 20 give 2, and an empty list
        // gives 0.
        return if (sorts.size % 10 == 0) sorts.size / 10 else sorts.size / 10 + 1
    }
}
