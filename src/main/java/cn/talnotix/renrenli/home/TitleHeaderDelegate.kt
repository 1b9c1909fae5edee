/*
 * Binds a single header item using the activity_top_page layout, showing the title string passed
 * to the constructor.
 */
package cn.talnotix.renrenli.home

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder

class TitleHeaderDelegate(private val title: String) : BaseHeaderFooterAdapter<Any?>() {
    override fun getLayoutId() = R.layout.activity_top_page

    override fun getItemCount() = 1

    override fun bindItem(o: Any?, holder: SparseViewHolder?, position: Int) {
        holder?.setViewText(title, R.id.txt_title)
    }
}
