/*
 * Shows Sort entries as a two-column grid of icon and title cards, and opens SortDetailFragment
 * with the entry's id under "sort" when one is tapped. The empty view is switched on at
 * construction and its tip text replaced, so an empty list shows a message instead of nothing.
 */
package cn.talnotix.renrenli.sort

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.Sort
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper

class SortItemDelegate : BaseHeaderFooterAdapter<Sort>() {
    init {
        // Done in init so the flag holds before the first layout pass.
        setShowEmpty(true)
    }

    override fun bindItem(b: Sort?, holder: SparseViewHolder?, position: Int) {
        holder?.setViewText(b?.name ?: "", R.id.sort_pager_item_title)
        // A null item or an icon id of 0 both get the default drawable rather than a picture URL.
        if ((b?.icon ?: 0L) == 0L) {
            holder?.setImageRes(R.drawable.bg_com_default_header_icon, R.id.sort_pager_item_icon)
        } else {
            holder?.setImage(AppUtils.getPictureUrl(b?.icon ?: 0L), R.id.sort_pager_item_icon)
        }
        holder?.itemView?.setOnClickListener {
            val activity = context as AppActivity
            val arguments = Bundle()
            arguments.putLong("sort", b?.id ?: 0L)
            activity.startFragment(SortDetailFragment::class, bundle = arguments)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_sort_pager_item
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return GridLayoutHelper(2).apply {
            setAutoExpand(false)
        }
    }

    override fun getEmptyView(): View? {
        // The base empty view is reused and only its tip text changed; a null view, or one without
        // that text view, is returned as is.
        val emptyView = super.getEmptyView()
        emptyView?.findViewById<TextView>(R.id.empty_tip_text)?.text = "暂无分类信息"
        return emptyView
    }
}
