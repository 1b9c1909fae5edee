/*
 * Payment screen that reads order totals from its arguments, shows the amount due with the wallet
 * and gold bean balances, and starts payment. initData seeds or reuses the activity-scoped
 * TradePresenter's payRequestData. It wraps the current value in a PayViewModel for data binding,
 * then observes the data so the texts refresh when the request changes. Payment goes through
 * PayViewModel.startPay, either from the pay button or, for game orders, right on entry. Back
 * presses are held back until a dialog confirms leaving and sets exitConfirmed.
 */
package cn.talnotix.renrenli.trade

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.binding.PayViewModel
import cn.talnotix.renrenli.common.BackPressHandler
import cn.talnotix.renrenli.entities.PayRequest
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.presenter.TradePresenter

import unnamed.FragmentPayBinding

/**
 * 支付页面
 */
class PayFragment : AppFragment(), BackPressHandler {

    override fun getLayoutId() = R.layout.fragment_pay

    /**
     * Only the appended amount and unit get colorPrimary and a 1.3x size, because start marks the
     * index just after the label. The view must already exist, since view!! throws otherwise.
     */
    fun showPayAmount(totalPrice: Double) {
        val amountText = SpannableStringBuilder("需支付：")
        var start = amountText.length
        amountText.append("${totalPrice.decimalStr}元")
        amountText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), start, amountText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        amountText.setSpan(RelativeSizeSpan(1.3f), start, amountText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view!!.findViewById<TextView>(R.id.payMoney).setText(amountText)
    }

    /**
     * Stays false until the leave dialog is accepted. handleBackPress reads it to decide whether
     * to consume the back press.
     */
    private var exitConfirmed:Boolean=false

    fun setExitConfirmed(confirmed: Boolean) {
        exitConfirmed=confirmed
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.let{
            it.initToolbarRes(R.string.payment)
        }
        // isGame falls back to false. Missing order, money, balance and gold keys fall back to an
        // empty string or 0.0.
        val isGame= arguments?.getBoolean("isGame") ?: false
        val orders= arguments.getString("orders","")
        val money= arguments.getDouble("money",0.0)
        val coin= arguments.getDouble("balance",0.0)
        val goldBean=arguments.getDouble("gold",0.0)
        val transType=arguments?.getString("transType")

        val binding=DataBindingUtil.bind<FragmentPayBinding>(view)
        // The presenter is scoped to the activity, so fragments in the same activity share one
        // payRequestData.
        val viewModel = ViewModelProviders.of(activity).get(TradePresenter::class.java)
        // Seeds the shared request from the arguments that carry orders, with discount always 0.0,
        // before the model and observer read it. Without them (the order confirmation shows this
        // page in its own activity) the request of its order preview is kept.
        if (arguments.containsKey("orders"))
            viewModel.payRequestData.value = PayRequest( money = money,discount = 0.0,balance =coin,gold =goldBean,orders = orders)

        // The model is built from the request value held at this moment, after any seeding above.
        val model=PayViewModel(viewModel.payRequestData.value)
        viewModel.attach(context)
        binding.setPayModel(model)

        // The gold bean row is shown only when transType contains the character 4. For example,
        // "1,4" shows it, while null or "1,2" hides it.
        if (transType!=null && transType.contains("4")){
            view!!.findViewById<ConstraintLayout>(R.id.goldBeanGroup).visibility=View.VISIBLE
        }else{
            view!!.findViewById<ConstraintLayout>(R.id.goldBeanGroup).visibility=View.GONE
        }

        // LiveData calls this with the current value once the fragment is started, and again on
        // each change. Game orders always show the money argument and turn off the wallet and gold
        // bean options.
        viewModel.payRequestData.observe(LifecycleOwner { lifecycle }, Observer<PayRequest> { payRequest->
            if(isGame){
                view!!.findViewById<ConstraintLayout>(R.id.coinGroup).visibility=View.GONE
                showPayAmount(money)
                view!!.findViewById<TextView>(R.id.coindes).setText("不支持钱包支付")
            }else{
                showPayAmount(payRequest?.money ?: 0.0)
                view!!.findViewById<TextView>(R.id.coindes).setText("示例宝退款账户余额￥${(payRequest?.balance ?: 0.0).decimalStr}")
            }


            // An empty des adds nothing; any other des is appended to the gold text inside
            // parentheses.
            val des =  if (""==(payRequest?.des)) "" else "(${payRequest?.des})"
            if(isGame){
                view!!.findViewById<TextView>(R.id.goldBeanDes).setText("不支持金豆支付")
            }else{
                view!!.findViewById<TextView>(R.id.goldBeanDes).setText("示例宝账户剩余金豆${(payRequest?.gold ?: 0.0).decimalStr}" +
                        "${des}")
            }

        })
        // A click starts payment and then finishes the host activity at once, without waiting for
        // the payment result.
        view!!.findViewById<Button>(R.id.payNow).setOnClickListener {
            model.startPay(appActivity!!,viewModel,isGame)
            appActivity?.supportFinishAfterTransition();
        }

        // Game orders start payment as soon as the page opens. The amount is shown right away, and
        // shown again whenever startPay invokes its callback.
        if (isGame){
            appActivity!!.let { activity->

                model.startPay(activity,viewModel,isGame){
                    showPayAmount(money)
                }
                showPayAmount(money)


            }
        }

    }

    /**
     * 未确认离开时弹出放弃支付的确认框
     */
    override fun handleBackPress(): Boolean {
        // The first back press shows the dialog and returns true, which consumes the press.
        // Accepting sets exitConfirmed and calls onBackPressed again. This time the method returns
        // false, so the activity handles back normally.
        if(!exitConfirmed){
            val message = "确定放弃支付，离开本页面"
            val title = getString(R.string.giveUpPay)
            showConfirmDialog(message, title, {
                setExitConfirmed(true)
                appActivity?.onBackPressed()
            })
        }

        return !exitConfirmed
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
