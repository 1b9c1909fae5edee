/*
 * Formats a Double for display. decimalStr uses the default locale's format with grouping and at
 * most two fraction digits, so 1234.5 becomes "1,234.5" in English locales. twoDecimalStr always
 * shows two digits, as in "1234.50".
 */
package cn.talnotix.renrenli.extend

import java.text.DecimalFormat
import java.text.NumberFormat

val Double.decimalStr: String
    get() = NumberFormat.getNumberInstance().apply { maximumFractionDigits = 2 }.format(this)

val Double.twoDecimalStr: String
    get() = DecimalFormat("0.00").format(this)

/**
 * The formats above, for callers that name them through NumberFormats.
 */
object NumberFormats {
    @JvmStatic
    fun formatDecimal(value: Double): String = value.decimalStr

    @JvmStatic
    fun formatTwoDecimals(value: Double): String = value.twoDecimalStr
}

