/*
 * Shows one page of categories as a five-column grid. newInstance packs the Sort list into the
 * fragment arguments as a Parcelable array under "sorts", and initData reads that array back and
 * hands it to a SortItemDelegate, whose addItems result becomes the adapter.
 */
package cn.talnotix.renrenli.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Sort
import kotlinx.android.synthetic.main.recylerview_layout.*
import cn.talnotix.renrenli.R

/**
 * 分类页面
 */
class SortPagerFragment : AppFragment() {

    companion object {
        fun newInstance(list: List<Sort>): SortPagerFragment {
            val fragment = SortPagerFragment()
            val bundle = Bundle()
            // Storing the list in arguments keeps it available when the system recreates the
            // fragment from its arguments.
            bundle.putParcelableArray("sorts", list.toTypedArray())
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.recylerview_layout

    override fun initData(savedInstanceState: Bundle?) {

        recyclerview.layoutManager = GridLayoutManager(context, 5)
        val delegate = SortItemDelegate()
        // Needs the "sorts" key written by newInstance; a fragment created any other way has no
        // such array.
        val sorts = (arguments.getParcelableArray("sorts") as Array<Sort>).toList()
        recyclerview.adapter = delegate.addItems(sorts)
    }
}
