/*
 * A list adapter for withdrawal records. It fills each row with the record's date, formatted
 * amount, status and type, and inflates a footer view on request.
 */
package cn.talnotix.renrenli.wallet

import android.view.LayoutInflater
import android.view.View

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.WithdrawRecord
import cn.talnotix.renrenli.extend.NumberFormats

class IncomeRecordAdapter : BaseHeaderFooterAdapter<WithdrawRecord>() {
    override fun getLayoutId(): Int {
        return R.layout.item_view_income_record
    }

    override fun getFooterView(): View? {
        val inflater = LayoutInflater.from(context)
        // The parent is passed only for layout parameters; attachToRoot is false, so the footer
        // comes back unattached.
        return inflater?.inflate(R.layout.layout_income_record_footer, parent, false)
    }

    override fun bindItem(item: WithdrawRecord?, holder: SparseViewHolder?, position: Int) {
        if (null != item) {
            holder?.setViewText(item.formattedDate, R.id.recordDate)
            // The amount goes through NumberFormats.formatDecimal rather than being shown raw.
            holder?.setViewText(NumberFormats.formatDecimal(item.applyMoney), R.id.recordApply)
            holder?.setViewText(item.statusText, R.id.recordStatus)
            holder?.setViewText(item.typeText, R.id.recordWay)
        }
    }
}
