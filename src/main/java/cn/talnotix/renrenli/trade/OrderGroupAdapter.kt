/*
 * Binds one order per row of the order_group_item layout. Each row shows the shop name, a nested
 * list of that order's goods drawn by GoodsItemAdapter, and a summary line with the goods count
 * and the paid amount.
 */
package cn.talnotix.renrenli.trade

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.Order
import cn.talnotix.renrenli.extend.decimalStr

/**
 *订单分组的适配器
 */
class OrderGroupAdapter: BaseHeaderFooterAdapter<Order>() {
    override fun bindItem(item: Order?, holder: SparseViewHolder?, position: Int) {
        if (item != null) {
            holder?.findView<TextView>(R.id.shopName)?.let { view->
                view.text=item.shopName
            }
            holder?.findView<RecyclerView>(R.id.goodslists)?. let {view->
                view.layoutManager= LinearLayoutManager(context)
                view.adapter=GoodsItemAdapter().addItems(item.goods)
            }
            // The count and the amount are separated by two tabs. The amount uses the decimalStr
            // form of payAmount.
            holder?.findView<TextView>(R.id.totalPrice)?.let { view->
                view.text="共计:${item.goodsCount}\t\t实付款:￥${item.payAmount.decimalStr}"

            }
        }
    }

    override fun getLayoutId(): Int= R.layout.order_group_item
}
