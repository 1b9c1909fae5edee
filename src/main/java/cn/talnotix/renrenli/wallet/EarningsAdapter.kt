/*
 * Lists balance records as rows of a date, a remark and a red signed amount, with at most six
 * rows, a footer and an empty tip. The base adapter keeps the records in items and calls bindItem
 * for each row, while rotateRecords brings extra records into view by moving the first one to the
 * end.
 */
package cn.talnotix.renrenli.wallet

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.extend.NumberFormats
import java.text.SimpleDateFormat

internal class EarningsAdapter : BaseHeaderFooterAdapter<BalanceRecord>() {

    /**
     * The pattern gives month-day and hour:minute with two spaces between them, in the default
     * locale.
     */
    private val dateFormat = SimpleDateFormat("MM-dd  HH:mm")

    init {
        setShowEmpty(true)
    }

    override fun getItemCount(): Int {
        // Caps the visible rows at six, so ten records still show six rows; the rest stay in
        // items.
        // The base count is 1 while the empty row is shown.
        return minOf(super.getItemCount(), 6)
    }

    override fun bindItem(item: BalanceRecord?, holder: SparseViewHolder?, position: Int) {
        if (null == item) {
            return
        }

        holder?.setViewText(dateFormat.format(item.addTime), R.id.amountName)

        // Two tabs follow the remark, and index marks where the amount starts. It is taken before
        // the sign so the red span also covers the "+". With money 1.5 the text is the remark, two
        // tabs, "+" and formatDecimal(1.5), red from "+" onward; zero gets no sign.
        val builder = SpannableStringBuilder(item.remark)
        builder.append("\t\t")
        val index = builder.length
        val span = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorRed))

        if (0.0 < item.money) {
            builder.append("+")
            builder.append(NumberFormats.formatDecimal(item.money))
        } else {
            builder.append(NumberFormats.formatDecimal(item.money))
        }

        builder.setSpan(span, index, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        holder?.setViewText(builder, R.id.amount)
    }

    override fun getLayoutId(): Int = R.layout.item_earnings

    // Moves the oldest record to the end once more than six are shown
    fun rotateRecords() {
        if (items.size <= 6) {
            return
        }

        val item = items[0]
        removeItemAt(0)
        items.add(item)
        notifyItemInserted(itemCount - 1)
    }

    override fun getFooterView(): View? {
        return LayoutInflater.from(context)?.inflate(R.layout.view_earnings_footer, parent, false)
    }

    override fun getEmptyView(): View? {
        val view = super.getEmptyView()
        // Reuses the base empty view and only swaps its tip text; a null view or a missing
        // TextView leaves it unchanged.
        val tv = view?.findViewById<TextView>(R.id.empty_tip_text)
        tv?.text = "暂无收益信息"
        return view
    }
}
