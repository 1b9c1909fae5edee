/*
 * Binds one row of up to three goods pictures from a list of GoodsDetail. Each picture loads from
 * the goods' picture id. Tapping a picture asks the hosting AppActivity to open a GoodsFragment
 * with that goods' id under "goodsId".
 */
package cn.talnotix.renrenli.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.goods.GoodsFragment

class GoodsRowDelegate : BaseHeaderFooterAdapter<List<GoodsDetail>>() {
    override fun getLayoutId() = R.layout.view_goods_row

    override fun bindItem(o: List<GoodsDetail>?, holder: SparseViewHolder?, position: Int) {
        // With a null list nothing is rebound, and a recycled row keeps whatever it showed before.
        if (o != null) {
            val imageViews: List<ImageView?> = listOf(
                    holder?.findView<ImageView>(R.id.image_view_1),
                    holder?.findView<ImageView>(R.id.image_view_2),
                    holder?.findView<ImageView>(R.id.image_view_3))

            // Only indices 0 to 2 are shown and later goods are ignored. With fewer than three
            // goods, the unused image views are hidden, so a recycled row shows no earlier goods.
            imageViews.forEachIndexed { i, image -> image?.visibility = if (i < o.size) View.VISIBLE else View.INVISIBLE }
            // Each iteration builds its own lambda that captures that goods, so every image opens
            // the goods it displays.
            o.forEachIndexed { index, goods: GoodsDetail ->
                val openGoodsPage: (View) -> Unit = { _ ->
                    val context = context as AppActivity
                    val args = Bundle()
                    args.putLong("goodsId", goods.id)

                    context.startFragment(GoodsFragment::class, bundle = args)
                }

                // Each branch sets a fresh listener, which replaces the one left on a recycled
                // view by an earlier binding.
                when (index) {
                    0 -> {
                        AppUtils.loadImageFromUrl(AppUtils.getPictureUrl(goods.picId), imageViews[0])
                        imageViews[0]?.setOnClickListener(FunctionClickListener(openGoodsPage))
                    }
                    1 -> {
                        AppUtils.loadImageFromUrl(AppUtils.getPictureUrl(goods.picId), imageViews[1])
                        imageViews[1]?.setOnClickListener(FunctionClickListener(openGoodsPage))
                    }
                    2 -> {
                        AppUtils.loadImageFromUrl(AppUtils.getPictureUrl(goods.picId), imageViews[2])
                        imageViews[2]?.setOnClickListener(FunctionClickListener(openGoodsPage))
                    }
                }
            }
        }
    }
}
