/*
 * Binds label items given as a Pair of text and flag: the first value becomes the TextView text,
 * and the second picks its left drawable, a red circle when true and a red rectangle when false. A
 * null item leaves the view as it was.
 */
package cn.talnotix.renrenli.goods

import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder

class GoodsLabelBinder : BaseHeaderFooterAdapter<Pair<String, Boolean>>() {

    override fun getLayoutId(): Int {
        return R.layout.list_item_goods_label
    }

    override fun bindItem(item: Pair<String, Boolean>?, holder: SparseViewHolder?, position: Int) {
        item?.let {
            val textView = holder?.findView<TextView>(R.id.label)
            textView?.text = item.first
            // Both branches set the drawable, so a recycled view never keeps the previous item's
            // shape.
            if (item.second) {
                textView?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.shape_circle_bg_red,
                    0,
                    0,
                    0
                )
            } else textView?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.shape_rectangle_bg_red,
                0,
                0,
                0
            )
        }
    }


}
