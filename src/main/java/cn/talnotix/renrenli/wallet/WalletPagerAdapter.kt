/*
 * A three-page pager adapter. Pages 0 and 1 are AccountFragment instances built for their
 * position, and page 2 is a RecommendFragment.
 */
package cn.talnotix.renrenli.wallet

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class WalletPagerAdapter(private val titles: Array<CharSequence>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Positions 0 and 1 come from AccountFragment.newInstance. Position 2 is RecommendFragment.
     */
    override fun getItem(position: Int): Fragment {

        if (2 == position) {
            return RecommendFragment()
        }

        return AccountFragment.newInstance(position)
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence {
        // titles needs at least three entries, since a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        return titles[position]
    }
}
