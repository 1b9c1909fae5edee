/*
 * Builds one category page from the Sort passed in its arguments. The sections are stacked with a
 * vlayout DelegateAdapter, and each addAdapter call appends one section in order. A carousel
 * banner comes first if there is one. Then each child category adds a title row, followed by its
 * own children as items.
 */
package cn.talnotix.renrenli.sort

import android.os.Bundle
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Sort
import cn.talnotix.renrenli.home.banner.BannerBinder
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import kotlinx.android.synthetic.main.layout_recycler_view.*

class SortContentFragment : AppFragment() {

    companion object {
        /**
         * Stores the Sort as a Parcelable under "sort" in the arguments, which is where initData
         * reads it back.
         */
        fun create(sort: Sort): SortContentFragment {
            val fragment = SortContentFragment()

            val bundle = Bundle()
            bundle.putParcelable("sort", sort)
            fragment.arguments = bundle

            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_recycler_view
    }

    override fun initData(bundle: Bundle?) {
        val sort: Sort? = arguments?.getParcelable("sort")

        val manager = VirtualLayoutManager(this@SortContentFragment.context)
        val adapter = DelegateAdapter(manager)

        recyclerview?.layoutManager = manager
        recyclerview?.adapter = adapter

        // A missing or empty carousel adds no banner section.
        if (sort != null && sort.carousel != null && sort.carousel?.isNotEmpty() == true) {
            adapter.addAdapter(BannerBinder().addItem(sort.carousel!!))
        }

        if (sort != null && sort.nodes != null && sort.nodes?.isNotEmpty() == true) {
            // A child with no nodes still gets its title row, but no item section.
            for (each in sort.nodes as List<Sort>) {
                adapter.addAdapter(TitleDelegate().addItem(each.name))
                if (each.nodes != null && each.nodes?.isNotEmpty() == true) {
                    adapter.addAdapter(SortItemDelegate().addItems(each.nodes!!))
                }
            }
        }
    }
}
