/*
 * Binds goods summaries into list rows and closes the list with an end marker footer. Each row
 * loads its picture by id and shows the name, description and price, with the price prefixed by
 * the yuan sign. Tapping a row opens GoodsFragment for that item, passing its id under "goodsId".
 */
package cn.talnotix.renrenli.my

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.GoodsSummary
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.goods.GoodsFragment

class GoodsAdapter : BaseHeaderFooterAdapter<GoodsSummary>() {

    init {
        // Enables the footer, so the view from getFooterView is appended after the last goods row.
        setHasFooter(true)
    }

    override fun bindItem(item: GoodsSummary?, holder: SparseViewHolder?, position: Int) {
        item?.apply {
            val logoView = holder?.findView<ImageView>(R.id.card_logo)
            AppUtils.loadPicture(item.picId, logoView)
            holder?.setViewText(item.goodsName, R.id.card_name)
            holder?.setViewText(item.propaganda, R.id.card_desc)
            holder?.setViewText("￥${item.price.decimalStr}",R.id.card_amount)
            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The adapter's context must be an AppActivity, because the cast throws
                    // ClassCastException for any other context.
                    val activity = context as AppActivity
                    val args = Bundle()
                    args.putLong("goodsId", item.goodsId)
                    activity.startFragment(GoodsFragment::class, bundle = args)
                }
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lay_holder_end
    }

    override fun getFooterView(): View? {
        // Passing false for attachToRoot leaves adding the footer to the list; parent only
        // supplies the layout params.
        return LayoutInflater.from(context)
                ?.inflate(R.layout.lay_end_layout, parent, false)
    }
}
