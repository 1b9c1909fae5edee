/*
 * Binds balance records into rows with a date, a signed amount and a remark, and adds a footer
 * indicator and an empty view whose tip text is replaced.
 */
package cn.talnotix.renrenli.home.coin

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.extend.decimalStr
import java.text.SimpleDateFormat

class CoinRecordAdapter : BaseHeaderFooterAdapter<BalanceRecord>() {
    /**
     * The pattern has no time part, so records from the same day show the same date text.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    init {
        setShowEmpty(true)
    }

    override fun getLayoutId() = R.layout.user_coin_recorder_item

    override fun bindItem(record: BalanceRecord?, holder: SparseViewHolder?, position: Int) {
        // Null records are skipped and leave the row's views as they were.
        record ?: return
        holder?.setViewText(dateFormat.format(record.addTime), R.id.coinRecordTime)
        // Only positive amounts get an added plus sign. For example, 5 shows "+" before decimalStr
        // of 5. Zero and negative amounts are shown with no sign added.
        if (record.money > 0) {
            holder?.setViewText("+${record.money.decimalStr}", R.id.coinRecordAmount)
        } else {
            holder?.setViewText(record.money.decimalStr, R.id.coinRecordAmount)
        }
        holder?.setViewText(record.remark, R.id.coinRecordDetail)
    }

    override fun getFooterView(): View? {
        return LayoutInflater.from(context)
                ?.inflate(R.layout.record_no_more_indicator, parent, false)
    }

    override fun getEmptyView(): View? {
        val view = super.getEmptyView()
        // The text is set only when the base empty view exists and holds that TextView.
        view?.findViewById<TextView>(R.id.empty_tip_text)?.text = "暂无记录"
        return view
    }
}
