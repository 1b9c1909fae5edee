/*
 * Serves three GoodsFragment pages that are built up front, with tab titles taken from the given
 * array.
 */
package cn.talnotix.renrenli.home.coin

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class GoodsPagerAdapter(private val titles: Array<String>, fm: FragmentManager)
    : FragmentPagerAdapter(fm) {
    /**
     * Built once per adapter. The first two pages pass false, and the third uses newInstance's
     * default.
     */
    private val fragments = arrayOf(GoodsFragment.newInstance(0, false),
            GoodsFragment.newInstance(1, false),
            GoodsFragment.newInstance(2))

    override fun getItem(position: Int): Fragment = getFragment(position)

    fun getFragment(position: Int) = fragments[position]

    fun getTitle(position: Int) = titles[position]

    /**
     * The count follows titles, so titles must not outnumber the three fragments, or getItem goes
     * out of bounds.
     */
    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence = getTitle(position)
}
