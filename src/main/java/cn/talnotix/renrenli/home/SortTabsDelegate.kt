/*
 * Binds a single item holding a ViewPager of sort pages and a SmartTabLayout linked to it. Each
 * bind builds a new SortPagerAdapter over the given list with the injected FragmentManager. A
 * vlayout SingleLayoutHelper lays the item out.
 */
package cn.talnotix.renrenli.home

import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.Sort
import com.alibaba.android.vlayout.LayoutHelper
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.alibaba.android.vlayout.layout.SingleLayoutHelper

class SortTabsDelegate(private val fragmentManager: FragmentManager) : BaseHeaderFooterAdapter<List<Sort>?>() {
    override fun getLayoutId() = R.layout.view_sort_tab

    override fun getItemCount() = 1

    override fun bindItem(o: List<Sort>?, holder: SparseViewHolder?, position: Int) {
        val pager = holder?.findView<ViewPager>(R.id.sort_pager)
        val tabLayout = holder?.findView<SmartTabLayout>(R.id.sort_tab)

        // If the list or either view is missing, the pager keeps its previous adapter.
        if (o != null && pager != null && tabLayout != null) {
            pager.adapter = SortPagerAdapter(o, fragmentManager)
            tabLayout.setViewPager(pager)
            // The pager is asked to re-measure after its new adapter is attached.
            pager.requestLayout()
        }
    }

    /**
     * Every position reports the same fixed view type.
     */
    override fun getItemViewType(position: Int) = 123

    override fun onCreateLayoutHelper(): LayoutHelper = SingleLayoutHelper()
}
