/*
 * Shows each CharSequence item as a section title in the sort page title layout; a null item shows
 * an empty string.
 */
package cn.talnotix.renrenli.sort

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder

class TitleDelegate : BaseHeaderFooterAdapter<CharSequence>() {
    override fun getLayoutId(): Int {
        return R.layout.layout_sort_pager_title
    }

    override fun bindItem(b: CharSequence?, holder: SparseViewHolder?, position: Int) {
        holder?.setViewText(b ?: "", R.id.sort_pager_title)
    }
}
