/*
 * Binds the goods of an order into rows showing the picture, name, spec text, quantity and price.
 * Rows have no click handling.
 */
package cn.talnotix.renrenli.my

import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.OrderGoods
import cn.talnotix.renrenli.extend.decimalStr

class SpecAdapter : BaseHeaderFooterAdapter<OrderGoods>() {

    override fun bindItem(item: OrderGoods?, holder: SparseViewHolder?, position: Int) {
        item?.apply {
            val imageView = holder?.findView<ImageView>(R.id.image)
            AppUtils.loadPicture(item.picId, imageView)
            holder?.setViewText(item.goodsName, R.id.title)
            // When propaganda is null, a fixed placeholder text is shown instead.
            holder?.setViewText(item.propaganda ?: "暂无规格信息", R.id.des)
            // The quantity is prefixed with X, so 3 shows as X3.
            holder?.setViewText("X${item.quantity}", R.id.count)
            holder?.setViewText(item.price.decimalStr, R.id.price)
        }
    }

    override fun getLayoutId(): Int = R.layout.lay_holder_goods
}
