/*
 * Builds SpannableStringBuilder text in which one part takes the color from a color resource and
 * the other stays plain, with an optional newline between them.
 */
package cn.talnotix.renrenli.common

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import cn.talnotix.renrenli.R

object SpannableUtils {

    /**
     * The string resource becomes the uncolored tail; by default data is colored black3 and
     * followed by a newline.
     */
    fun buildColoredText(context: Context, data: CharSequence, resId: Int, colorResId: Int = R.color.black3, newLine: Boolean = true): SpannableStringBuilder {
        val dataStr = context.resources.getString(resId)
        return appendColoredText(context, data, dataStr, colorResId, newLine)
    }

    fun appendColoredText(context: Context, data: CharSequence, dataStr: CharSequence, colorResId: Int, newLine: Boolean): SpannableStringBuilder {
        val fcs = ForegroundColorSpan(ContextCompat.getColor(context, colorResId))
        val ssb = SpannableStringBuilder(data)
        if (newLine) {
            ssb.append("\n")
        }
        // The span covers data plus the newline and is exclusive at both ends, so the dataStr
        // appended after it stays uncolored.
        ssb.setSpan(fcs, 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(dataStr)
        return ssb
    }

    fun prependColoredText(context: Context, data: CharSequence, dataStr: CharSequence, colorResId: Int, newLine: Boolean): SpannableStringBuilder {
        val fcs = ForegroundColorSpan(ContextCompat.getColor(context, colorResId))
        val ssb = SpannableStringBuilder(dataStr)
        if (newLine) {
            ssb.append("\n")
        }
        // The start offset falls after dataStr and the optional newline, so only data is colored.
        val start = ssb.length
        ssb.append(data)
        ssb.setSpan(fcs, start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }
}
