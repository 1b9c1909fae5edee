/*
 * Binds the rows of a recommendation award list, where the row at position 0 acts as a column
 * header and every other row shows one OrderAward. On each bind it looks up the six views by id
 * through SparseViewHolder. Text, colour, icon and visibility are set in both branches, so a
 * recycled view never keeps state from the other kind of row.
 */
package cn.talnotix.renrenli.recommend

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import android.widget.ImageView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.DateFormatter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.OrderAward
import cn.talnotix.renrenli.extend.decimalStr

class RecommendItemAdapter : BaseHeaderFooterAdapter<OrderAward>()  {

    override fun bindItem(item: OrderAward?, viewHolder: SparseViewHolder?, position: Int) {
        // Nothing is bound when item is null, and that includes position 0, where the item's data
        // is otherwise ignored.
        item?.let {
            val vTag = viewHolder?.findView<ImageView>(R.id.recommendItemTag)
            val vSource = viewHolder?.findView<TextView>(R.id.recommendItemSource)
            val vAmount = viewHolder?.findView<TextView>(R.id.recommendItemAmount)
            val vStatus = viewHolder?.findView<TextView>(R.id.recommendItemStatus)
            val vDate = viewHolder?.findView<TextView>(R.id.recommendItemDate)
            val vAward = viewHolder?.findView<TextView>(R.id.recommendItemAward)

            // Position 0 is treated as the header whatever item sits there.
            if (0 == position) {
                vSource?.setText("来源|下单用户")
                vAmount?.setText("金额|奖励金")
                vStatus?.setText("状态")

                // Resource 0 clears the tag image, so the header shows no icon.
                vTag?.setImageResource(0)

                vSource?.setTextColor(ContextCompat.getColor(context, R.color.text_title))
                vAmount?.setTextColor(ContextCompat.getColor(context, R.color.text_title))
                vStatus?.setTextColor(ContextCompat.getColor(context, R.color.text_title))

                // The date and award lines exist only on data rows, and the else branch makes them
                // visible again.
                vDate?.visibility = View.GONE
                vAward?.visibility = View.GONE
            } else {
                // userType 1 gets the VIP icon, and any other value gets the plain one.
                if (1 == item.userType)
                    vTag?.setImageResource(R.drawable.ic_recommend_user_vip)
                else
                    vTag?.setImageResource(R.drawable.ic_recommend_user)

                vSource?.setText(item.source)
                vAmount?.setText("￥${item.amount.decimalStr}")
                // A frozen award shows "冻结中", and any other shows "已入账".
                vStatus?.setText(if (item.frozen) "冻结中" else "已入账")

                vSource?.setTextColor(ContextCompat.getColor(context, R.color.link_blue))
                vAmount?.setTextColor(ContextCompat.getColor(context, R.color.link_blue))
                vStatus?.setTextColor(ContextCompat.getColor(context, R.color.badgeColor))

                // createTime is shown as month-day hour:minute, without a year.
                vDate?.setText(DateFormatter.formatDate(item.createTime, "MM-dd HH:mm"))
                vAward?.setText("奖励￥${item.award.decimalStr}")

                vDate?.visibility = View.VISIBLE
                vAward?.visibility = View.VISIBLE
            }
        }

    }

    override fun getLayoutId(): Int  = R.layout.recommend_user_item
}
