/*
 * Shows the order list as tabs over a ViewPager backed by OrderPagerAdapter. It opens on the tab
 * named by the "index" argument.
 */
package cn.talnotix.renrenli.my

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment

class TabsOrderFragment : AppFragment() {

    override fun getLayoutId(): Int = R.layout.frag_tab_order

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.apply {
            initToolbarRes(R.string.order_list)
        }
        // Using childFragmentManager nests the page fragments under this fragment.
        val adapter = OrderPagerAdapter(requireActivity(), childFragmentManager)
        val vp = view!!
                .findViewById<ViewPager>(R.id.listViewpager)
        // Without arguments, it falls back to 0, which is the all-orders tab.
        val index = arguments?.getInt("index") ?: 0
        val tabLayout = view!!.findViewById<TabLayout>(R.id.listTabs)
        tabLayout.setupWithViewPager(vp)
        vp.adapter = adapter
        vp.setCurrentItem(index, true)
    }
}
