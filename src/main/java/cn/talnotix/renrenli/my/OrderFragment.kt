/*
 * Shows one order's details and offers actions that depend on its status. initData reads an order
 * id from the arguments and asks an OrderPresenter, taken from the hosting activity's ViewModel
 * store, to load it. Each order the presenter's LiveData emits goes through bindOrder,
 * bindOrderActions and updatePostage. updatePostage loads logistics separately unless the order is
 * pending payment. The nested listeners each show a confirm dialog, call a fragment-scoped
 * TradePresenter, then toast and go back on success.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.entities.LogisticsInfo
import cn.talnotix.renrenli.entities.Order
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showWarningToast
import cn.talnotix.renrenli.presenter.OrderPresenter
import cn.talnotix.renrenli.presenter.TradePresenter
import cn.talnotix.renrenli.trade.OrderConfirmFragment
import cn.talnotix.renrenli.trade.OrderTracFragment

class OrderFragment : AppFragment(){

    /**
     * Fills the recipient block, shop name, goods list and totals from the order. Every lookup
     * uses view!!, so this may only run while the fragment's view exists.
     */
    fun bindOrder(order: Order) {
        view!!.findViewById<TextView>(R.id.orderReceive).text =
                "收货人：${order.getConsignee()}\t\t${order.getPhone()}\n收货地址：${order.getAddress()}"
        view!!.findViewById<TextView>(R.id.orderShop).text = order.getShopName()
        view!!.findViewById<RecyclerView>(R.id.orderGoodes).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.orderGoodes).adapter =
                SpecAdapter().addItems(order.getGoods())
        // Stops the goods list from scrolling on its own inside an enclosing scrolling parent.
        view!!.findViewById<RecyclerView>(R.id.orderGoodes).isNestedScrollingEnabled = false
        // The goods count and the pay amount come straight from the order; the price is formatted
        // by decimalStr.
        view!!.findViewById<TextView>(R.id.orderData).text =
                "共计${order.getGoodsCount()}件商品\t\t实付款：￥${order.getPayAmount().decimalStr}"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    /**
     * Sets the labels and handlers of the two buttons orderOpeartorAgain and orderOpeartorCheck
     * from the order status. Only four statuses are matched; any other status leaves both buttons
     * as the layout defines them.
     */
    fun bindOrderActions(order: Order) {
        val status = order.getStatus()
        // Pending payment: the Again button cancels the order, and the Check button opens the
        // confirm screen.
        if (status == Order.OrderStatus.pendingPayment()) {
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.text = activity.getString(R.string.cancelOrder)
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.setOnClickListener(CancelOrderListener(this, order))
            view?.findViewById<TextView>(R.id.orderOpeartorCheck)?.text = activity.getString(R.string.order_buy)
            view?.findViewById<TextView>(R.id.orderOpeartorCheck)?.setOnClickListener(
                    object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View) {
                            val activity = appActivity
                            if (activity != null) {
                                val bundle = Bundle()
                                // The id is passed as a String under the key "orders", so id 42 is
                                // sent as "42".
                                bundle.putString("orders",order.getId().toString())
                                activity.startFragment(OrderConfirmFragment::class, bundle = bundle)
                            }
                        }
                    })
        } else if (status == Order.OrderStatus.pendingReceipt()) {
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.text = activity.getString(R.string.refundOrder)
            view?.findViewById<TextView>(R.id.orderOpeartorCheck)?.text = getString(R.string.orderCheck)
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.setOnClickListener(RefundOrderListener(this,order))
            view!!.findViewById<TextView>(R.id.orderOpeartorCheck).setOnClickListener(ReceiveGoodsListener(this,order))
        } else if (status == Order.OrderStatus.finished()) {
            view?.findViewById<TextView>(R.id.orderOpeartorCheck)?.visibility = android.view.View.GONE
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.text = activity.getString(R.string.order_back_home)
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.setOnClickListener(
                    object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View) {
                            val activity = appActivity
                            if (activity != null) {
                                activity.startFragment(null, HomeActivity::class, finish = true)
                            }
                        }
                    })
        } else if (status == Order.OrderStatus.cancelled()) {
            view?.findViewById<TextView>(R.id.orderOpeartorCheck)?.visibility = android.view.View.GONE
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.text = activity.getString(R.string.order_buy_agina)
            view?.findViewById<TextView>(R.id.orderOpeartorAgain)?.setOnClickListener(
                    object : android.view.View.OnClickListener {
                        override fun onClick(v: android.view.View) {
                            val activity = appActivity
                            if (activity != null) {
                                activity.showWarningToast("敬请期待")
                            }
                        }
                    })
        }
    }

    /**
     * Sets the toolbar title, starts loading the order and wires the observer that redraws the
     * screen.
     */
    override fun initData(bundle: Bundle?) {
        val activity = appActivity
        if (activity != null) {
            activity.initToolbarRes(R.string.order_progle)
        }
        val presenter = ViewModelProviders.of(this.activity).get(OrderPresenter::class.java)
        presenter.attach(context)
        showLoading()
        // With no arguments the id is 0, and Bundle.getLong also returns 0 when the key is absent.
        // The failure callback ignores its three parameters, shows a toast and leaves the screen.
        presenter.loadOrder(if (arguments!=null){arguments!!.getLong("orderId")}else{ 0 },
                { i: Int, j: Int, s: String ->
                    context.showWarningToast("订单信息获取失败")
                    val activity = appActivity
                    if (activity != null) {
                        activity.onBackPressed()
                    }
                })

        // Runs on every emission and rebinds everything. t!! assumes the presenter never emits
        // null.
        presenter.order.observe(this, Observer<Order> { t ->
            bindOrder(t!!)
            bindOrderActions(t)
            updatePostage(t)
        })
        // A placeholder shown while logistics load; the logistics observer or the load failure
        // callback replaces it later.
        view!!.findViewById<TextView>(R.id.orderPostage).text = "正在更新物流信息"
    }

    /**
     * Does nothing for pending-payment orders, so the postage row keeps its layout visibility.
     * Otherwise it shows the rows, observes logistics and then starts the load.
     */
    fun updatePostage(order: Order) {
        if (Order.OrderStatus.pendingPayment() != order.getStatus()) {
            view!!.findViewById<TextView>(R.id.orderPostage).visibility = android.view.View.VISIBLE
            view!!.findViewById<TextView>(R.id.orderReceive).visibility = android.view.View.VISIBLE
            // The OrderPresenter here is taken from appActivity, not from this.activity as in
            // initData.
            val presenter = ViewModelProviders.of(appActivity!!).get(OrderPresenter::class.java)
            presenter.attach(context)
            presenter.logistics.observe(this, Observer<LogisticsInfo> {
                val list = it!!.states

                // An empty state list leaves the current text, such as the placeholder, unchanged.
                if (list.isEmpty()) {
                    return@Observer
                }
                // The accent colour covers the company, two tabs and the first state's text. With
                // company "SF" and text "Delivered" it spans 0..13. The time is appended after
                // setSpan, and EXCLUSIVE_EXCLUSIVE does not grow over text added at the end, so
                // the newline and time keep the default colour.
                val span = SpannableStringBuilder(it.company)
                span.append("\t\t").append(list[0].getContext())
                span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.append("\n").append(list[0].getTime())
                view!!.findViewById<TextView>(R.id.orderPostage).text = span
                // A tap opens OrderTracFragment without passing any arguments.
                view!!.findViewById<TextView>(R.id.orderPostage).setOnClickListener(object : android.view.View.OnClickListener {
                    override fun onClick(v: android.view.View) {
                        val activity = appActivity
                        if (activity != null) {
                            activity.showFragment(OrderTracFragment::class)
                        }
                    }
                })
                // A long press copies the express number, labelled with the express company.
                // Returning true consumes the event.
                view!!.findViewById<TextView>(R.id.orderPostage).setOnLongClickListener(object : android.view.View.OnLongClickListener{
                    override fun onLongClick(v: android.view.View?): Boolean {
                        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.primaryClip = ClipData.newPlainText(order.getExpressCompany(), order.getExpressNo())
                        context.showWarningToast("物流单号复制成功")
                        return true
                    }

                })

            })
            // On failure the message s replaces the text, and a tap becomes a retry that runs
            // updatePostage again with the same order.
            presenter.loadLogistics(order.getExpressCompany(), order.getExpressNo(), { i: Int, j: Int, s: String ->
                view!!.findViewById<TextView>(R.id.orderPostage).text = s
                view!!.findViewById<TextView>(R.id.orderPostage)
                        .setOnClickListener(object : android.view.View.OnClickListener {
                            override fun onClick(v: android.view.View) {
                                updatePostage(order)
                            }
                        })
            })
        }
    }

    /**
     * Confirms, then cancels through a TradePresenter scoped to the owning fragment, not to the
     * activity. Success shows a toast and goes back. Nothing is done on the failure path here.
     */
    class CancelOrderListener(val owner:OrderFragment,val order: Order) :android.view.View.OnClickListener{
        override fun onClick(v: android.view.View) {
            owner.showConfirmDialog( "确认取消该订单",owner.getString(R.string.cancelOrder),{
                // attach receives the owner's context each time the dialog is confirmed, before
                // the request is made.
                val presenter = ViewModelProviders.of(owner).get(TradePresenter::class.java).apply { attach(owner.context) }
                presenter.cancelOrder(order.getId(), {
                    owner.context.showWarningToast("订单已取消")
                    val activity = owner.appActivity
                    if (activity != null) {
                        activity.onBackPressed()
                    }
                })
            })
        }
    }

    /**
     * Same flow as CancelOrderListener, but it submits a refund request for the order id.
     */
    class RefundOrderListener(val owner:OrderFragment,val order: Order) : android.view.View.OnClickListener{
        override fun onClick(v: android.view.View) {
            owner.showConfirmDialog("确定要申请退货",owner.getString(R.string.refundOrder),{
                val presenter = ViewModelProviders.of(owner).get(TradePresenter::class.java).apply { attach(owner.context) }
                presenter.requestRefund(order.getId(), {
                    owner.context.showWarningToast("申请已提交")
                    val activity = owner.appActivity
                    if (activity != null) {
                        activity.onBackPressed()
                    }
                })
            })
        }
    }

    /**
     * Same flow again: after confirmation it marks the order as received through confirmReceipt.
     * Success shows a toast and goes back.
     */
    class ReceiveGoodsListener(val owner:OrderFragment,val order: Order): android.view.View.OnClickListener{
        override fun onClick(v: android.view.View?) {
            owner.showConfirmDialog("确定已经收到该订单中所有的商品",owner.getString(R.string.orderCheck),{
                val presenter = ViewModelProviders.of(owner).get(TradePresenter::class.java).apply { attach(owner.context) }
                presenter.confirmReceipt(order.getId(), {
                    owner.context.showWarningToast("收货成功")
                    val activity = owner.appActivity
                    if (activity != null) {
                        activity.onBackPressed()
                    }
                })
            })
        }

    }



}
