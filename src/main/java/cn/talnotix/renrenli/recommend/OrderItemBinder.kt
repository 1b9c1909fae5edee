/*
 * Binds each OrderInfo into an item_recommend_order row: order number, buyer, purchase date and
 * money go into text views with fixed label prefixes, and status picks the flag image.
 */
package cn.talnotix.renrenli.recommend

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.DateFormatter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.OrderInfo
import cn.talnotix.renrenli.extend.NumberFormats

class OrderItemBinder : BaseHeaderFooterAdapter<OrderInfo>() {

    override fun bindItem(item: OrderInfo?, holder: SparseViewHolder?, position: Int) {
        item?.apply {
            holder?.setViewText("订单号：${orderNo}", R.id.tv_code)
            holder?.setViewText("购买用户：${userName}", R.id.tv_user_name)
            // buyTime is shown as a date only, such as 2020-03-07, with no time of day.
            holder?.setViewText("购买时间：${DateFormatter.formatDate(buyTime, "yyyy-MM-dd")}", R.id.tv_time)
            holder?.setViewText("￥${NumberFormats.formatDecimal(money)}", R.id.tv_money)

            // Only status 1 gets the success flag; any other value shows the fail image.
            if (1 == status) {
                holder?.setImageRes(R.drawable.share_trade_success, R.id.iv_flag)
            } else {
                holder?.setImageRes(R.drawable.share_trade_fail, R.id.iv_flag)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_recommend_order
    }
}
