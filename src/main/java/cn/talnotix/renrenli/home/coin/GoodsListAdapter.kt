/*
 * Shows goods in a two-column vlayout grid. Each cell loads the item's picture, name and
 * propaganda text, a combined price line and a guide price. Tapping a cell opens GoodsFragment
 * with the item's id in a bundle. The footer is an inflated no-more indicator.
 */
package cn.talnotix.renrenli.home.coin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.goods.GoodsFragment
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper

class GoodsListAdapter(private val hasFooter: Boolean = true)
    : BaseHeaderFooterAdapter<GoodsDetail>() {
    override fun getLayoutId() = R.layout.home_goods_item

    // Two items per row
    override fun onCreateLayoutHelper(): LayoutHelper = GridLayoutHelper(2).also { it.setAutoExpand(false) }

    override fun bindItem(item: GoodsDetail?, holder: SparseViewHolder?, position: Int) {
        if (item == null) return
        val picture = holder?.findView<ImageView>(R.id.goods_item_picture)
        AppUtils.loadPicture(item.picId, picture)
        holder?.setViewText(item.getName(), R.id.goods_item_name)
        holder?.setViewText(item.getPropaganda(), R.id.goods_item_propaganda)
        // The price line joins two parts: the cash price after the currency sign, then a plus and
        // the discount amount with the coin suffix. Both amounts are formatted through decimalStr.
        holder?.setViewText("\uffe5${item.price.decimalStr}" +
                "+${item.discount.decimalStr}金币", R.id.goods_item_price)
        holder?.setViewText("官方指导价：\uffe5${item.localPrice.decimalStr}", R.id.goods_item_good_line)
        // The listener captures this item, so a recycled row opens its newly bound item's id. The
        // cast requires the adapter's context to be an AppActivity; any other context throws
        // ClassCastException on tap.
        holder?.itemView?.setOnClickListener {
            val bundle = Bundle()
            bundle.putLong("goodsId", item.id)
            (context as AppActivity).startFragment(GoodsFragment::class, bundle = bundle)
        }
    }

    override fun getFooterView(): View? {
        return LayoutInflater.from(context)
                ?.inflate(R.layout.home_no_more_indicator, parent, false)
    }
}
