/*
 * Shows each logistics state as one text block: the state's text, then on the next line its time
 * in smaller gray type, all set into the single title view.
 */
package cn.talnotix.renrenli.trade

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.LogisticsState

/**
 *标题与副标题的适配器
 */
class TitleSubtitleAdapter: BaseHeaderFooterAdapter<LogisticsState>() {

    override fun bindItem(item: LogisticsState?, holder: SparseViewHolder?, position: Int) {
        if (item != null) {
            val spannable=SpannableStringBuilder(item.getContext())
            spannable.append("\n")
            // start is the index right after the newline, so both spans cover only the appended
            // time. For text "Shipped" and time T, only T is scaled to 0.8x and colored
            // appTextGray.
            var start=spannable.length
            spannable.append(item.getTime())
            spannable.setSpan(RelativeSizeSpan(0.8F), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.appTextGray)), start, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The styled text replaces the title view's text on each bind.
            holder?.setViewText(spannable,R.id.title)

        }
    }
    override fun getLayoutId(): Int= R.layout.title_subtitle
}
