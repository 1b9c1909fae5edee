/*
 * Supplies the five order-status pages of a ViewPager. The titles are read once from string
 * resources in a fixed order. Each page is a new PartOrderFragment that receives its tab position
 * as the "index" argument.
 */
package cn.talnotix.renrenli.my

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import cn.talnotix.renrenli.R

class OrderPagerAdapter(context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val titles: MutableList<CharSequence> = mutableListOf()

    init {
        context.apply {
            titles.add(getString(R.string.all))
            titles.add(getString(R.string.orderUnpaid))
            titles.add(getString(R.string.orderUnReceive))
            titles.add(getString(R.string.orderUnEvaluate))
            titles.add(getString(R.string.orderSupport))
        }
    }

    /**
     * The position matches the title order, so 0 is "all" and 1 is unpaid, and so on.
     */
    override fun getItem(position: Int): Fragment {
        val arguments = Bundle()
        arguments.putInt("index", position)
        val resultFragment = PartOrderFragment()
        resultFragment.arguments = arguments
        return resultFragment
    }

    /**
     * The page count follows the titles list, so adding a title adds a page.
     */
    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
