/*
 * Feeds a fragment pager from a title array: the number of pages and their titles come from
 * mTitle, while the fragment behind each position is chosen by its index.
 */
package cn.talnotix.renrenli.wallet

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

internal class ReferralPagerAdapter(private val mTitle: Array<String>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Page 0 is AccountFragment.newInstance(2); every other position gets a FollowerFragment.
        return if (0 == position) AccountFragment.newInstance(2) else FollowerFragment()
    }

    override fun getCount(): Int {
        // The page count follows the number of titles, so each page has a title.
        return mTitle.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The pager asks only for positions below getCount(), so the index stays inside mTitle.
        return mTitle[position]
    }
}
