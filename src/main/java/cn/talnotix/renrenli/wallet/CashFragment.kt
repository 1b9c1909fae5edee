/*
 * Withdrawal screen: it reads a withdrawal type from the arguments, fetches the account to show
 * the largest sum that type allows, and takes a bank card from the arguments or else the first
 * fetched card. Each edit of the amount field goes through checkAmount, which checks the text,
 * stores amount and enables the apply button only for a valid value. The apply button runs cash,
 * which checks amount and card, asks for a phone code, then calls applyWithdraw. All hint text
 * shares the one cashTips view, so showTip, showMaxAmount and showFeeTip overwrite one another's
 * output.
 */
package cn.talnotix.renrenli.wallet

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Account
import cn.talnotix.renrenli.entities.CardInfo
import cn.talnotix.renrenli.entities.WithdrawRecord
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.extend.twoDecimalStr
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter

import kotlinx.android.synthetic.main.fragment_cash.*

import org.json.JSONObject

class CashFragment : AppFragment() {
    /**
     * Assigned only in the fetchAccount callback after a successful parse; showMaxAmount reads it,
     * so it must not run before that.
     */
    lateinit var mAccount: Account
    /**
     * Comes from the "card" argument or else the first card returned by getBankCards; stays null
     * when neither yields one.
     */
    var cardInfo: CardInfo? = null
    /**
     * Last value accepted by checkAmount; stays 0.0 until a valid entry, and an empty or invalid
     * entry leaves the old value while the button is disabled.
     */
    var amount: Double = 0.0
        private set

    override fun getLayoutId(): Int = R.layout.fragment_cash

    fun checkAmount(type: Int, value: String) {
        // Disabled first, so any path that misses the valid branch leaves the button off.
        cashApply.isEnabled = false
        // Empty text restores the fee tip but keeps the button off. The pattern accepts a positive
        // number whose integer part has no leading zero, or a fraction with at least one non-zero
        // digit: "12", "12.", ".5" and "0.05" pass, while "0", "0.0" and "012" fail.
        if ("" == value) {
            showFeeTip(type)
        } else
            if (value.matches(Regex("[1-9]\\d*(\\.\\d*)?|0?\\.\\d*[1-9]\\d*"))) {
                showFeeTip(type)
                amount = value.toDouble()
                cashApply.isEnabled = true
            } else if (value.startsWith("0")) {
                // Rejected text starting with 0, such as "012" or "0.0", gets this error; other
                // rejected text, such as "1.2.3", leaves the tip as it was.
                showTip("输入金额错误")
            }
    }

    fun cash(userPresenter: UserPresenter, type: Int) {
        // amount is 0.0 until checkAmount accepts a value, so this catches a press before any
        // valid entry.
        if (0.0 == amount) {
            showTip("请正确填写提现金额")
        } else if (cardInfo == null) {
            showTip("请至少绑定一张银行卡")
        } else {
            val cardId = cardInfo?.cardId ?: 0L
            // The code from showPhoneCodeDialog goes to applyWithdraw with the type, card and amount.
            // Success closes this screen and failure shows the server message.
            showPhoneCodeDialog {
                userPresenter.applyWithdraw(type, cardId, amount, it, {
                    appActivity?.onBackPressed()
                }, { _, _, message ->
                    context?.showToast(message)
                })
            }
        }
    }

    fun showCard() {
        // Without a card the row stays empty and shows its hint.
        if (cardInfo == null) return
        // Shows bankEn with the last four characters of cardNo, so "6222021234" gives "(1234)".
        cashCard.text = "${cardInfo?.bankEn}(${cardInfo?.cardNo?.substring((cardInfo?.cardNo?.length
                ?: 4) - 4)})"
    }

    override fun initData(state: Bundle?) {
        // Defaults to 1 when the argument is absent; it picks the title here and later the balance
        // and fee text.
        val type = arguments.getInt("type", 1)
        val title = when (type) {
            WithdrawRecord.typeRewardCode -> getString(R.string.get_reward)
            WithdrawRecord.typeRefundCode -> getString(R.string.get_protect)
            else -> getString(R.string.get_bonus)
        }
        appActivity?.initToolbar(title)
        // The presenter is scoped to this fragment and attached to its context before any request
        // is made.
        ViewModelProviders.of(this).get(UserPresenter::class.java).apply {
            attach(this@CashFragment.context)
            fetchAccount({
                mAccount = try {
                    JsonMapper.parse(JSONObject(it.content).getString("data"), Account::class.java)
                } catch (e: Exception) {
                    // a malformed account keeps the placeholder tip
                    return@fetchAccount
                }
                // Reached only after mAccount has been assigned.
                showMaxAmount(type)
            })
            // A card passed in skips the card request.
            cardInfo = arguments?.getParcelable("card")
            if (cardInfo == null)
                getBankCards({
                    // A parse failure becomes an empty list, so cardInfo stays null and showCard
                    // leaves the row empty.
                    val cards = try {
                        JsonMapper.parseList(JSONObject(it.content).getString("data"),
                                CardInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emptyList<CardInfo>()
                    }
                    cardInfo = cards.firstOrNull()
                    showCard()
                })
            else showCard()
            cashCard.setOnClickListener {
                appActivity?.showFragment(CardsFragment::class)
            }
            cashAmount.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // Runs on every edit, including text set by the "全部提取" link in showMaxAmount.
                    checkAmount(type, p0.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })
            cashApply.setOnClickListener {
                cash(this, type)
            }
        }
        // Placeholder tip set once the requests are issued; showMaxAmount replaces it when the
        // account is parsed.
        showTip("正在获取用户可用金额")
    }

    fun showTip(value: String) {
        val spannedStr = SpannableStringBuilder(value)
        // The whole string is red, and it replaces whatever cashTips showed before.
        spannedStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), 0, spannedStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        cashTips.text = spannedStr
    }

    fun showMaxAmount(type: Int) {
        // rMoney for reward, xMoney for refund and yMoney for any other type, matching how
        // initData picks the title.
        val money = when (type) {
            WithdrawRecord.typeRewardCode -> mAccount.rMoney
            WithdrawRecord.typeRefundCode -> mAccount.xMoney
            else -> mAccount.yMoney
        }
        val spannedStr = SpannableStringBuilder("当前账户最多可提取￥")
        var start = spannedStr.length
        spannedStr.append(money.decimalStr)
        spannedStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), start, spannedStr.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannedStr.setSpan(android.text.style.RelativeSizeSpan(1.3f), start, spannedStr.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannedStr.append(",")
        start = spannedStr.length
        spannedStr.append("全部提取")
        // Tapping the link fills the field with money in two-decimal form, which fires the watcher
        // and so checkAmount.
        spannedStr.setSpan(object : ClickableSpan() { //点击事件
            override fun onClick(widget: View) {
                cashAmount.setText(money.twoDecimalStr)
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                // Set after super, so this colour replaces the default link colour.
                ds?.color = ContextCompat.getColor(context, R.color.red_btn)
            }
        }, start, spannedStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        cashTips.movementMethod = LinkMovementMethod.getInstance()
        cashTips.text = spannedStr
    }

    fun showFeeTip(type: Int) {
        // A type that matches none of the three codes leaves cashTips unchanged.
        when (type) {
            WithdrawRecord.typeRewardCode ->
                cashTips.text = getString(R.string.get_reward) + "将收取10%的手续费"
            WithdrawRecord.typeRefundCode ->
                cashTips.text = getString(R.string.get_protect) + "不会收取用户任何手续费"
            WithdrawRecord.typeCommissionCode ->
                cashTips.text = getString(R.string.get_bonus) + "将收取1%的手续费"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
