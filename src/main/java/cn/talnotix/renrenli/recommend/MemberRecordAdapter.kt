/*
 * Lists RecordUser entries in item_member_record rows, with position 0 used as a column header
 * instead of data. addItems hands new data to the base adapter and then puts a blank RecordUser in
 * front, and bindItem recognises that slot by position alone and draws labels in it. Both branches
 * of bindItem set the same texts, colors and visibilities, so a recycled row view drops whatever
 * the other branch left on it.
 */
package cn.talnotix.renrenli.recommend

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.DateFormatter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.RecordUser
import cn.talnotix.renrenli.extend.NumberFormats

class MemberRecordAdapter : BaseHeaderFooterAdapter<RecordUser>() {

    override fun addItems(newData: List<RecordUser>, position: Int): BaseHeaderFooterAdapter<RecordUser> {
        super.addItems(newData, position)
        // An empty item at position 0 is bound as the column header row
        if (!items.isEmpty()) {
            addItem(RecordUser(), 0)
        }
        return this
    }

    override fun bindItem(item: RecordUser?, holder: SparseViewHolder?, position: Int) {
        item?.apply {
            val imageView = holder?.findView<ImageView>(R.id.iv_header)
            val name = holder?.findView<TextView>(R.id.tv_name)
            val profile = holder?.findView<TextView>(R.id.tv_nickName)
            val amount = holder?.findView<TextView>(R.id.tv_balance)
            val bindTime = holder?.findView<TextView>(R.id.tv_bind_time)
            val from = holder?.findView<TextView>(R.id.tv_from)

            // The header is chosen by position, not by content, so whatever item sits at 0 is
            // drawn with labels and its own fields are ignored.
            if (position == 0) {
                name?.text = "用户|绑定时间"
                profile?.text = "昵称|金额"
                amount?.text = "Ta的会员"
                // Resource id 0 clears the image, so a status icon left on a recycled data row
                // does not show in the header.
                imageView?.setImageResource(0)
                val colorAccent = ContextCompat.getColor(context, R.color.color_text_light)
                name?.setTextColor(colorAccent)
                profile?.setTextColor(colorAccent)
                amount?.setTextColor(colorAccent)
                // With bindTime and from hidden here, each visible label carries two column titles
                // split by a bar.
                bindTime?.visibility = View.GONE
                from?.visibility = View.GONE
            } else {
                // Only status 1 gets the success icon; any other value shows the fail icon.
                if (1 == status) {
                    imageView?.setImageResource(R.drawable.share_trade_success)
                } else {
                    imageView?.setImageResource(R.drawable.share_trade_fail)
                }
                name?.text = this.userName
                profile?.text = this.nickName
                amount?.text = this.memberCount.toString()

                val colorAccent = ContextCompat.getColor(context, R.color.color_text)
                name?.setTextColor(colorAccent)
                profile?.setTextColor(colorAccent)
                amount?.setTextColor(ContextCompat.getColor(context, R.color.color_highlight))
                bindTime?.text = DateFormatter.formatDate(bindDate, "MM-dd HH:mm")
                from?.text = "￥${NumberFormats.formatDecimal(money)}"
                // Visibility is set back explicitly because this view may last have been bound as
                // the header, which set both views to GONE.
                bindTime?.visibility = View.VISIBLE
                from?.visibility = View.VISIBLE
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_member_record
    }
}
