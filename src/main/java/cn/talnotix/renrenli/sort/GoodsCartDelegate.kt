/*
 * Binds GoodsDetail items into goods rows of a header/footer list adapter, filling picture, name,
 * intro and a price block whose wording depends on whether the item carries a positive discount.
 * Tapping a row opens GoodsFragment with the item id, while the add-to-cart icon hands the item to
 * an AddToCartListener that calls the TradePresenter given at construction. A divider layout is
 * supplied as the footer view.
 */
package cn.talnotix.renrenli.sort

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showWarningToast
import cn.talnotix.renrenli.goods.GoodsFragment
import cn.talnotix.renrenli.presenter.TradePresenter

class GoodsCartDelegate(val tradePresenter: TradePresenter) : BaseHeaderFooterAdapter<GoodsDetail>() {
    override fun bindItem(b: GoodsDetail?, holder: SparseViewHolder?, position: Int) {
        // A null item sets nothing on the row, so its views keep whatever they already held.
        b?.let { dtl ->
            AppUtils.loadPicture(dtl.picId, holder?.findView<ImageView>(R.id.home_com_goods_picture))
            holder?.setViewText(dtl.getName(), R.id.home_com_goods_name)
            holder?.setViewText(dtl.getPropaganda(), R.id.home_com_goods_intro)
            // Goods partly paid with coins show the guide price instead of the reward
            if (0 < dtl.discount) {
                holder?.setViewText("￥${dtl.price.decimalStr}+${dtl.discount.decimalStr}金币", R.id.home_com_goods_price)
                // The origin text is blanked rather than hidden, so the view keeps its place in
                // the layout.
                holder?.setViewText("", R.id.home_com_goods_origin)
                holder?.setViewText("官方指导价￥${dtl.localPrice.decimalStr}", R.id.home_com_goods_commission)
            } else {
                holder?.setViewText("￥${dtl.price.decimalStr}", R.id.home_com_goods_price)
                holder?.setViewText("￥${dtl.localPrice.decimalStr}", R.id.home_com_goods_origin)
                holder?.setViewText("奖励${dtl.getReturnMoney().decimalStr}金币", R.id.home_com_goods_commission)
            }
            // The strike-through flag is ORed in on every bind whatever the text, so it is never
            // cleared for a reused view.
            holder?.findView<TextView>(R.id.home_com_goods_origin)?.apply {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder?.itemView?.setOnClickListener {
                val activity = context as AppActivity
                val arguments = Bundle()
                // The receiving fragment reads the id under the "goodsId" key.
                arguments.putLong("goodsId", dtl.id)
                activity.startFragment(GoodsFragment::class, bundle = arguments)
            }
            // A fresh listener is built on each bind, so a recycled row always adds the item it
            // currently shows.
            holder?.findView<ImageView>(R.id.home_com_goods_add_to_cart)?.setOnClickListener(AddToCartListener(dtl))
        }
    }

    /**
     * Being inner lets the listener reach the adapter's tradePresenter and context.
     */
    private inner class AddToCartListener(private val goods: GoodsDetail) : View.OnClickListener {
        override fun onClick(v: View) {
            // The lambda runs as the presenter's callback, and the toast is skipped if the context
            // is null by then.
            tradePresenter.addToCart(1, goods.id, {
                context?.showWarningToast("添加成功")
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_home_com_goods
    }

    override fun getFooterView(): View? {
        // attachToRoot is false, so the view is returned unattached and the adapter places it.
        return LayoutInflater.from(context)?.inflate(
            R.layout.layout_spliter_line,
            parent,
            false
        )
    }
}
