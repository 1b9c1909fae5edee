/*
 * A list adapter for referred users. Row 0 is a bold title row, and later rows show each user's
 * name and referral time. A footer is switched on when the adapter is constructed.
 */
package cn.talnotix.renrenli.wallet

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.UserSummary

import java.text.SimpleDateFormat

class ReferralAdapter : BaseHeaderFooterAdapter<UserSummary>() {
    /**
     * The pattern gives the date, two spaces, then a 24-hour hour and minute.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm")

    init {
        // The footer is enabled for every instance, and getFooterView below supplies its layout.
        setHasFooter(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_view_referral
    }

    override fun bindItem(item: UserSummary?, holder: SparseViewHolder?, position: Int) {
        val accountView = holder?.findView<TextView>(R.id.referralAccount)
        val dateView = holder?.findView<TextView>(R.id.referralDate)
        // Position 0 always shows the column titles, so whatever item sits at position 0 is never
        // displayed.
        if (0 == position) {
            // Rows are reused, so the bold flag is set on or off in both branches rather than only
            // turned on here.
            accountView?.paint?.isFakeBoldText = true
            dateView?.paint?.isFakeBoldText = true
            accountView?.text = "用户账户"
            dateView?.text = "推荐成功时间"
        } else {
            accountView?.paint?.isFakeBoldText = false
            dateView?.paint?.isFakeBoldText = false
            accountView?.text = item?.username
            dateView?.text = dateFormat.format(item?.addTime)
        }
    }

    override fun getFooterView(): View? {
        val inflater = LayoutInflater.from(context)
        return inflater?.inflate(R.layout.layout_referral_footer, parent, false)
    }
}
