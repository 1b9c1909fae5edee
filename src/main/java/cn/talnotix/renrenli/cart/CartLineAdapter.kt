/*
 * Binds each cart line to a row of item_cart_line and sends every action on that row back to the
 * owning ShopCartFragment. The check box writes the line's checked flag and asks for a new total.
 * The counter asks the fragment to change the quantity, and the remove button asks it to drop the
 * line. The adapter keeps no state of its own beyond the items list, which the fragment fills.
 */
package cn.talnotix.renrenli.cart

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.CartGoods
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.views.CounterView

/**
 * 购物车商品: one row per cart line, with its check mark, quantity stepper (up to the goods'
 * limit) and remove button. The shop name heads the first line of each shop.
 */
class CartLineAdapter(val fragment: ShopCartFragment) : BaseHeaderFooterAdapter<CartGoods>() {

    override fun bindItem(data: CartGoods?, holder: SparseViewHolder?, index: Int) {
        if (data == null) return
        val shop = holder?.findView<TextView>(R.id.cartLineShop)
        shop?.text = data.shopName
        // The shop name shows only where the shop id differs from the previous row's, so rows must
        // arrive grouped by shop. For example, shops A, A, B show the name on rows 0 and 2.
        // Testing index 0 first keeps items[index - 1] from being read at index 0.
        shop?.visibility = if (index == 0 || items[index - 1].shopId != data.shopId) View.VISIBLE else View.GONE

        // The listener goes before the check mark is set, so a recycled row does not report it.
        val check = holder?.findView<CheckBox>(R.id.cartLineCheck)
        check?.setOnCheckedChangeListener(null)
        check?.isChecked = data.checked
        // The new state is written into the CartGoods object itself, because showTotal and settle
        // read the flags from the items and not from the views.
        check?.setOnCheckedChangeListener { _, checked ->
            data.checked = checked
            fragment.showTotal()
        }

        AppUtils.loadPicture(data.picId, holder?.findView<ImageView>(R.id.cartLinePic))
        holder?.setViewText(data.goodsName, R.id.cartLineName)
        holder?.setViewText(data.specification, R.id.cartLineSpec)
        holder?.setViewText("￥${data.price.decimalStr}", R.id.cartLinePrice)

        val counter = holder?.findView<CounterView>(R.id.cartLineCount)
        counter?.max = data.limit
        counter?.setCount(data.goodsCount)
        // A new listener is set on every bind, so a reused counter reports to the line it now
        // shows, and the fragment gets that line together with the new count to compare with
        // goodsCount.
        counter?.counterListener = object : CounterView.OnCountChangeListener {
            override fun onCountChanged(direction: Int, current: Int) {
                fragment.changeCount(data, current)
            }
        }
        holder?.findView<View>(R.id.cartLineRemove)?.setOnClickListener { fragment.removeLine(data) }
    }

    override fun getLayoutId(): Int = R.layout.item_cart_line
}
