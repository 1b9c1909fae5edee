/*
 * Builds a vlayout page for the Sort passed under "sort": a banner of its carousel if any, then
 * for each child node a title row and, when that child has children, a two-column item grid.
 * Adapters are added to one DelegateAdapter in that order, which is the order they appear.
 */
package cn.talnotix.renrenli.sort

import android.os.Bundle
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Sort
import cn.talnotix.renrenli.home.banner.BannerBinder
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import kotlinx.android.synthetic.main.fragment_sort_pager.*

class SortPagerFragment : AppFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_sort_pager

    override fun initData(savedInstanceState: Bundle?) {
        // A missing argument leaves sort null, so the list is set up but stays empty.
        val sort = arguments?.getParcelable<Sort>("sort")

        val layoutManager = VirtualLayoutManager(context)
        // The DelegateAdapter is built on the same manager given to the list, which vlayout needs
        // to lay out the child adapters.
        val delegateAdapter = DelegateAdapter(layoutManager)
        pagerContent.layoutManager = layoutManager
        pagerContent.adapter = delegateAdapter

        sort?.carousel?.takeIf { it.isNotEmpty() }?.apply {
            delegateAdapter.addAdapter(BannerBinder().addItem(this))
        }

        // One title row per sub-sort, followed by a grid of its children
        sort?.nodes?.takeIf { it.isNotEmpty() }?.apply {
            forEach {
                delegateAdapter.addAdapter(TitleDelegate().addItem(it.name))
                // A child with no nodes still gets its title row but no grid.
                it.nodes?.takeIf { it.isNotEmpty() }?.let {
                    delegateAdapter.addAdapter(SortItemDelegate().addItems(it))
                }
            }
        }
    }

    companion object
}
