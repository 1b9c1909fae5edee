/*
 * Lists balance records as rows of a relative day label, a signed amount and the remark. It uses
 * the same footer layout as the earnings list, has its own empty tip and caps no rows.
 */
package cn.talnotix.renrenli.wallet

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.extend.NumberFormats
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

internal class RecordAdapter : BaseHeaderFooterAdapter<BalanceRecord>() {

    private val dateFormat = SimpleDateFormat("M.d")

    init {
        setShowEmpty(true)
    }

    /**
     * Compares against the start of today and the start of yesterday, both built from the current
     * time with hour, minute and second zeroed. A later time gives "今日" and one after yesterday's
     * start gives "昨日"; anything else gets "M.d", so day 3 of month 3 shows "3.3". A time exactly
     * at a boundary falls to the older label.
     */
    fun formatDate(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val today = calendar.time

        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val beginOfYesterday = calendar.time

        return when {
            date.after(today) -> "今日"
            date.after(beginOfYesterday) -> "昨日"
            else -> dateFormat.format(date)
        }
    }

    override fun bindItem(item: BalanceRecord?, holder: SparseViewHolder?, position: Int) {
        if (null == item) {
            return
        }

        holder?.setViewText(formatDate(item.addTime), R.id.datetime)

        if (item.money > 0) {
            holder?.setViewText("+" + NumberFormats.formatDecimal(item.money), R.id.money)
        } else {
            holder?.setViewText(NumberFormats.formatDecimal(item.money), R.id.money)
        }

        holder?.setViewText(item.remark, R.id.note)
    }

    override fun getLayoutId(): Int = R.layout.item_record

    override fun getFooterView(): View? {
        return LayoutInflater.from(context)?.inflate(R.layout.view_earnings_footer, parent, false)
    }

    override fun getEmptyView(): View? {
        val view = super.getEmptyView()
        val tv = view?.findViewById<TextView>(R.id.empty_tip_text)
        tv?.text = "暂无记录"
        return view
    }
}
