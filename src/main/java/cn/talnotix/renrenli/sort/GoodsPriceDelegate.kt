/*
 * Renders GoodsDetail items as cards in a two-column vlayout grid, showing picture, name and a
 * price line that depends on the discount. A positive discount shows price plus coins with the
 * guide price, otherwise the price with the reward. Tapping a card opens GoodsFragment with the
 * item id, and a divider layout is the footer.
 */
package cn.talnotix.renrenli.sort

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.goods.GoodsFragment
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper

class GoodsPriceDelegate : BaseHeaderFooterAdapter<GoodsDetail>() {
    override fun bindItem(b: GoodsDetail?, holder: SparseViewHolder?, position: Int) {
        // A null item falls back to picture id 0L.
        holder?.setImage(AppUtils.getPictureUrl(b?.picId ?: 0L), R.id.com_home_goods_picture)
        holder?.setViewText(b?.getName(), R.id.com_home_goods_name)
        // A null item counts as a discount of 0.0 and so takes the reward branch.
        if (0.0 < (b?.discount ?: 0.0)) {
            holder?.setViewText("￥${b?.price?.decimalStr}+${b?.discount?.decimalStr}金币", R.id.com_home_goods_price)
            holder?.setViewText("官方指导价:${b?.localPrice?.decimalStr}", R.id.com_home_goods_commission)
        } else {
            holder?.setViewText("￥${b?.price?.decimalStr}", R.id.com_home_goods_price)
            holder?.setViewText("奖励${b?.getReturnMoney()?.decimalStr}金币", R.id.com_home_goods_commission)
        }
        holder?.itemView?.setOnClickListener {
            val arguments = Bundle()
            // A null item sends id 0L, so the detail fragment always receives a "goodsId" value.
            arguments.putLong("goodsId", b?.id ?: 0L)
            (context as AppActivity).startFragment(GoodsFragment::class, bundle = arguments)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_com_home_goods
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Two columns; with auto-expand off, an odd last card keeps half width instead of
        // stretching across the row.
        return GridLayoutHelper(2).apply {
            setAutoExpand(false)
        }
    }

    override fun getFooterView(): View? {
        return LayoutInflater.from(context)?.inflate(
            R.layout.layout_spliter_line,
            parent,
            false
        )
    }
}
