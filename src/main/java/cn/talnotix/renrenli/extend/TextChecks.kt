/*
 * Checks and masking for phone numbers, postal codes and card numbers; matches() requires the
 * whole string to fit the pattern.
 */
package cn.talnotix.renrenli.extend

import java.util.regex.Pattern

/**
 * 是否是手机号
 */
val String.isPhoneNumber: Boolean
    get() = "" != this && Pattern.compile("\\d{11}").matcher(this).matches()

/**
 * 银行卡号码加掩
 */
val String.maskAccountNumber: String
    get() = StringBuffer().apply {
        // Writes sixteen asterisks in groups of four and then the last four characters, so
        // "1234567890123456" becomes "**** **** **** **** 3456". Input shorter than four
        // characters throws.
        for (i in 0..15) {
            if (0 != i && 0 == i % 4) append(" ")
            append("*")
        }
        append(" ${this@maskAccountNumber.substring(this@maskAccountNumber.length - 4)}")
    }.toString()

/**
 * 是否为邮编
 */
val String.isPostalCode: Boolean get() = Pattern.compile("\\d{6}").matcher(this).matches()

/**
 * The checks above, for callers that name them through TextChecks.
 */
object TextChecks {
    fun isPhoneNumber(text: String): Boolean = text.isPhoneNumber

    fun isPostalCode(text: String): Boolean = text.isPostalCode

    fun maskAccountNumber(text: String): String = text.maskAccountNumber
}

