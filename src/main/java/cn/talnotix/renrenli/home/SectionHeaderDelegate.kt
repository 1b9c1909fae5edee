/*
 * Binds a single section header that shows a title from a string resource with the given gravity.
 * It also binds an optional "more" label whose tap runs the supplied action. The header always
 * reports one item, whatever data is bound.
 */
package cn.talnotix.renrenli.home

import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder

class SectionHeaderDelegate(private val titleRes: Int,
                            private val showMore: Boolean = true,
                            private val gravity: Int = Gravity.LEFT,
                            val action: (() -> Unit)? = null) : BaseHeaderFooterAdapter<Any?>() {
    override fun getLayoutId() = R.layout.view_section_header

    override fun getItemCount() = 1

    override fun bindItem(o: Any?, holder: SparseViewHolder?, position: Int) {
        val txtTitle = holder?.findView<TextView>(R.id.txt_title)
        val txtMore = holder?.findView<TextView>(R.id.txt_more)

        txtTitle?.gravity = gravity

        val title = txtTitle?.context?.getText(titleRes)
        val content = SpannableStringBuilder(title)
        txtTitle?.text = content

        // The label is only hidden here and is never set back to visible, so showMore = true
        // relies on the layout's default visibility.
        if (!showMore) {
            txtMore?.visibility = View.GONE
        }

        txtMore?.setOnClickListener {
            // A null action makes the label clickable but does nothing.
            action?.invoke()
        }
    }
}
