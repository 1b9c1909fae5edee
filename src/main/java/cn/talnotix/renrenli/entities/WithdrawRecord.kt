/*
 * Binds one withdrawal from JSON and derives display text from it: a short month.day date and
 * labels for its numeric status and account type. The companion defines each numeric code twice,
 * as a plain value and as a getter alias, and the labels compare against the aliases.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.text.SimpleDateFormat

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * 提现记录
 */
class WithdrawRecord {
    @JsonProperty("type")
    private val type: Int = 0

    @JsonProperty("status")
    private val status: Int = 0

    @JsonProperty("apply_money")
    val applyMoney = 0.0

    @JsonProperty("addtime")
    private val addTime = ""


    /**
     * Parses the raw timestamp, then re-patterns the same formatter to M.d with no zero padding,
     * so month 3, day 7 gives 3.7; empty or malformed input throws ParseException.
     */
    val formattedDate
        get() = run {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val date = format.parse(addTime)
            format.applyPattern("M.d")
            format.format(date)
        }
    val statusText
        get() = run {
            // Status codes 1 to 5 each get a label; any other code, including the default 0,
            // yields an empty string.
            when {
                status == pendingReviewCode -> "待审核"

                status == pendingPayCode -> "待打款"

                status == rejectedCode -> "已拒绝"

                status == paidCode -> "已打款"

                status == voidCode -> "已作废"
                else -> ""
            }
        }
    val typeText
        get() = run {
            // Only types 1 to 3 have labels; anything else, including a type left at 0 because the
            // key is absent, yields an empty string.
            when {
                type == typeRewardCode -> "奖励金账户提现"

                type == typeRefundCode -> "退款账户提现"

                type == typeCommissionCode -> "佣金账户提现"

                else -> ""
            }
        }

    companion object WithdrawRecordConstants {
        /**
         * 奖励金账户提现
         */
        val typeReward = 1
        /**
         * 退款账户提现
         */
        val typeRefund = 2
        /**
         * 佣金账户提现
         */
        val typeCommission = 3
        /**
         * 状态：待审核
         */
        val statusPendingReview = 1
        /**
         * 状态：待打款
         */
        val statusPendingPay = 2
        /**
         * 状态：已拒绝
         */
        val statusRejected = 3
        /**
         * 状态：已打款
         */
        val statusPaid = 4
        /**
         * 状态：已作废
         */
        val statusVoid = 5

        /**
         * Each alias returns the matching constant above, so changing a constant changes both the
         * alias and the label lookup.
         */
        val typeRewardCode
            get() = typeReward
        val typeRefundCode
            get() = typeRefund
        val typeCommissionCode
            get() = typeCommission

        val pendingReviewCode
            get() = statusPendingReview
        val pendingPayCode
            get() = statusPendingPay
        val rejectedCode
            get() = statusRejected
        val paidCode
            get() = statusPaid
        val voidCode
            get() = statusVoid
    }
}
