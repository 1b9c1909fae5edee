/*
 * Binds one ordered goods entry per row of the order_goods_item layout, filling its picture, name,
 * spec, unit price and quantity from an OrderGoods item.
 */
package cn.talnotix.renrenli.trade

import android.widget.ImageView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.OrderGoods
import cn.talnotix.renrenli.extend.decimalStr

/**
 *普通 物品类型的适配器
 */
class GoodsItemAdapter: BaseHeaderFooterAdapter<OrderGoods>() {
    override fun bindItem(item: OrderGoods?, holder: SparseViewHolder?, position: Int) {

        // A null item skips all binding, so no view of the row is set for that position.
        if (item != null) {
            val imageView=holder?.findView<ImageView>(R.id.itemPic)
            AppUtils.loadPicture(item.picId,imageView)
            holder?.setViewText(item.goodsName,R.id.itemName)
            // A null spec is shown as empty text.
            holder?.setViewText(item.spec ?: "",R.id.itemSpanName)
            // The price gets a yuan sign in front of its decimalStr form. The quantity gets an X
            // prefix, so a quantity of 3 shows as "X3".
            holder?.setViewText("￥${item.price.decimalStr}",R.id.dollorPrice)
            holder?.setViewText("X${item.quantity}",R.id.goodsSum)

        }
    }
    override fun getLayoutId(): Int= R.layout.order_goods_item
}
