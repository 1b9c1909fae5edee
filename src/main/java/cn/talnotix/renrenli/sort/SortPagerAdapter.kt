/*
 * Serves one SortContentFragment page per Sort in the list, titled by the sort's name. The list is
 * read on every call, so its size is the page count.
 */
package cn.talnotix.renrenli.sort

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import cn.talnotix.renrenli.entities.Sort

class SortPagerAdapter(private val sorts: List<Sort>, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        // A new fragment is made on each call, since the state adapter may drop off-screen pages
        // and rebuild them here.
        return SortContentFragment.create(sorts[position])
    }

    override fun getCount(): Int {
        return sorts.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return sorts[position].name
    }

}
