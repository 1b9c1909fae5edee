package cn.talnotix.renrenli.common

import android.annotation.SuppressLint
import java.text.SimpleDateFormat

/**
 * Parses a yyyy-MM-dd'T'HH:mm:ss string, then formats the same date with the caller's pattern; any
 * other input throws ParseException.
 */
object DateFormatter {
    @SuppressLint("SimpleDateFormat")
    fun formatDate(origin: String, format: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val date = sdf.parse(origin)
        sdf.applyPattern(format)
        return sdf.format(date)
    }
}
