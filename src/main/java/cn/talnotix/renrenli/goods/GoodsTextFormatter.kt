/*
 * Builds the styled texts of a goods detail screen from a GoodsDetail: each colored,
 * struck-through or shrunk segment is made by appending text to a SpannableStringBuilder and
 * spanning from the length recorded before the append to the new length. It also decides between
 * exchange and purchase, in isRedeemable and in the action label, using the same discount test.
 */
package cn.talnotix.renrenli.goods

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.decimalStr

class GoodsTextFormatter {
    /**
     * Example: price 10 and returnMoneyRate 0.5 give a reward of 5 on the second line, before
     * decimalStr formatting.
     */
    fun buildPriceText(context: Context, goods: GoodsDetail): CharSequence {
        val result = SpannableStringBuilder("￥" + goods.price.decimalStr)
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.priceColor)), 0, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.append("\t\t")
        var start = result.length
        result.append("原价￥" + goods.localPrice.decimalStr)
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.Gray)), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.setSpan(StrikethroughSpan(), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The inclusive end makes text appended later at the end, here the newline and the reward
        // line, expand into this 0.8 size span as well.
        result.setSpan(RelativeSizeSpan(0.8f), start, result.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        result.append("\n")
        start = result.length
        result.append("奖励金币" + (goods.price * goods.returnMoneyRate).decimalStr)
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ColorOrange)), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return result
    }

    /**
     * True when the discount is positive and isPlateReturnAtLeastDiscount passes, or when the
     * discount is exactly 0.0 and stock remains; a negative discount gives false.
     */
    fun isRedeemable(goods: GoodsDetail): Boolean {
        return 0 < goods.discount && goods.isPlateReturnAtLeastDiscount()
                || 0.0 == goods.discount && 0 < goods.invCount
    }

    fun buildExchangePriceText(context: Context, goods: GoodsDetail): CharSequence {
        val result = SpannableStringBuilder("兑换价:")
        var start = result.length
        result.append("￥" + goods.price.decimalStr + "+" + goods.discount.decimalStr + "金币")
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.priceColor)), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.append("\n")
        start = result.length
        result.append("官方指导价:￥" + goods.localPrice.decimalStr)
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ColorOrange)), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.setSpan(RelativeSizeSpan(0.8f), start, result.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return result
    }

    fun buildDeliveryText(context: Context, goods: GoodsDetail): CharSequence {
        val result = SpannableStringBuilder("领取方式：")
        var start = result.length
        // Only an exact 0.0 counts as free; other values print through Double's toString, so 8.0
        // reads as 快递8.0元.
        if (0.0 == goods.postage) {
            result.append("快递包邮")
        } else {
            result.append("快递" + goods.postage + "元")
        }
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ColorOrange)), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return result
    }

    /**
     * Returns an empty text when both flags are off; the tab separator appears only when both
     * parts are present.
     */
    fun buildStockText(context: Context, goods: GoodsDetail):CharSequence {
        val result = SpannableStringBuilder("")
        if (goods.sellCountVisible) {
            result.append("已售：")
            var start = result.length
            result.append(goods.sellCount.toString())
            result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ColorOrange)), start,  result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (goods.invCountVisible) {
            if (goods.sellCountVisible) {
                result.append("\t\t")
            }
            result.append("剩余：")
            val start = result.length
            result.append(goods.invCount.toString())
            result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ColorOrange)), start, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }

    /**
     * Branch order matters: a positive discount with isPlateReturnAtLeastDiscount gives the
     * exchange label, any other positive discount gives noMoreCoin, and only goods without a
     * positive discount are checked for zero stock (hasNoInv) before falling to buyNow.
     */
    fun getActionLabel(context: Context, goods: GoodsDetail): CharSequence {
        val result: CharSequence
        if (0 < goods.discount && goods.isPlateReturnAtLeastDiscount()) {
            result = context.getString(R.string.exchange)
        } else if (0 < goods.discount) {
            result = context.getString(R.string.noMoreCoin)
        } else if (0L == goods.invCount) {
            result = context.getString(R.string.hasNoInv)
        } else {
            result = context.getString(R.string.buyNow)
        }
        return result;
    }
}
