/*
 * Shows goods as a two-column grid of cells, each with a picture, a name and a price behind a ￥
 * sign. Tapping a cell opens GoodsFragment for that goods id. Tapping its add button shows the
 * fragment's loading state and asks the fragment-scoped TradePresenter to add one unit to the
 * cart. A toast is shown when the presenter calls back.
 */
package cn.talnotix.renrenli.cart

import android.os.Bundle
import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.NumberFormats
import cn.talnotix.renrenli.goods.GoodsFragment
import cn.talnotix.renrenli.presenter.TradePresenter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper

class CartGoodsAdapter(val fragment: AppFragment) : BaseHeaderFooterAdapter<GoodsDetail>() {

    /**
     * A null data item binds nothing. Fresh listeners are set on every bind, so a recycled holder
     * always acts on the goods it currently shows.
     */
    override fun bindItem(data: GoodsDetail?, holder: SparseViewHolder?, position: Int) {
        data?.apply {
            val pic = holder?.findView<ImageView>(R.id.pic)
            AppUtils.loadPicture(picId, pic)
            holder?.setViewText(getName(), R.id.name)
            holder?.setViewText("￥" + NumberFormats.formatDecimal(price), R.id.price)

            holder?.findView<ImageView>(R.id.btn_add)?.setOnClickListener(CartAddClickListener(this@CartGoodsAdapter, this))

            holder?.itemView?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The cast throws if the adapter's context is null or is not an AppActivity.
                    val activity = context as AppActivity
                    val extra = Bundle()
                    // The label makes `id` resolve to the bound GoodsDetail's id, from inside the
                    // anonymous listener.
                    extra.putLong("goodsId", this@apply.id)
                    activity.startFragment(GoodsFragment::class, bundle = extra)
                }
            })

        }

    }

    /**
     * The padding_8 dimension is used for the padding, the horizontal and vertical gaps and the
     * margin on every side, and toInt() truncates it, so 8.75px becomes 8. With no context every
     * value falls back to 0.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        val gridLayoutHelper = GridLayoutHelper(2)
        val valuePadding = context?.resources?.getDimension(R.dimen.padding_8)?:0f
        gridLayoutHelper.setPadding(valuePadding.toInt(), valuePadding.toInt(), valuePadding.toInt(), valuePadding.toInt())
        gridLayoutHelper.setHGap(valuePadding.toInt())
        gridLayoutHelper.setVGap(valuePadding.toInt())
        gridLayoutHelper.setMargin(valuePadding.toInt(), valuePadding.toInt(), valuePadding.toInt(), valuePadding.toInt())
        return gridLayoutHelper
    }

    override fun getLayoutId(): Int = R.layout.grid_item

    /**
     * Keeps the adapter so that the fragment and context are read when the click happens, not when
     * the item is bound.
     */
    class CartAddClickListener(private val adapter: CartGoodsAdapter, private val goodsDetail: GoodsDetail): View.OnClickListener {
        override fun onClick(view: View) {
            adapter.fragment.showLoading()
            // 加入到购物车里面去
            val cartGoods = goodsDetail.toCartGoods()
            // ViewModelProviders returns the same TradePresenter for this fragment on every click,
            // and attach is called again each time.
            val presenter = ViewModelProviders.of(adapter.fragment).get(TradePresenter::class.java).apply {
                this.attach(adapter.context)
            }
            // The quantity is always 1, and only goodsId is taken from the converted cart item.
            // The toast is skipped if the adapter no longer has a context.
            presenter.addToCart(1, cartGoods.goodsId, loader = {
                adapter.context?.also {
                    AndroidUtils.showWarningToast(it, "添加成功")
                }
            })
        }
    }
}
