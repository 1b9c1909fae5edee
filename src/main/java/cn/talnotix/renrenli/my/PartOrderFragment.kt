/*
 * Shows one tab of the user's order list, filtered by the "index" argument, in a paged list with
 * pull-to-refresh and load-more. initData wires both gestures to loadOrders, which asks
 * TradePresenter for a page and, on success, parses the orders into OrderAdapter, replacing the
 * list for page 1 and appending otherwise. OrderAdapter draws each order card and adds
 * status-dependent buttons; after a confirmed action succeeds, a button reloads page 1 so the card
 * shows the new state. findView caches view lookups by id and returns null once the fragment's
 * view is gone, so late network callbacks change nothing.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.Order
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.NumberFormats
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.TradePresenter
import cn.talnotix.renrenli.trade.OrderConfirmFragment
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.json.JSONObject
import unnamed.Event

class PartOrderFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_part_order
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The presenter is scoped to this fragment and gets the context before any load is
        // started.
        val tradePresenter = ViewModelProviders.of(this).get(TradePresenter::class.java)
        tradePresenter.attach(context)

        // Bundle.getInt returns 0 when "index" is absent, which loadOrders treats as "all orders".
        val status = arguments.getInt("index")

        (findView(R.id.swipeLayout) as SwipeRefreshLayout).setOnRefreshListener {
            (findView(R.id.recyclerview) as WrapRecyclerView).page = 0
            // Refresh always asks for page 1, so the success handler clears the old items before
            // adding the new ones.
            loadOrders(status, 1, tradePresenter)
        }
        (findView(R.id.recyclerview) as WrapRecyclerView).layoutManager = LinearLayoutManager(context)
        (findView(R.id.recyclerview) as WrapRecyclerView).adapter = adapter
        (findView(R.id.recyclerview) as WrapRecyclerView).setOnLoadMoreListener { page ->
            loadOrders(status, page, tradePresenter)
        }
        // The first load also uses page 1, so any items left in the field-held adapter are
        // dropped.
        loadOrders(status, 1, tradePresenter)
    }

    fun loadOrders(status: Int, page: Int, tradePresenter: TradePresenter) {
        // The handler captures page. Page 1 replaces the list, and any other page is appended.
        val loadDataSuccess = { content: Event ->
            if (page == 1) {
                adapter.clearItems()
                // page 1 again (a refresh or a reload after an action): paging starts over
                (findView(R.id.recyclerview) as WrapRecyclerView?)?.page = 0
            }
            val orders: List<Order> = try {
                // The response must be JSON whose "data" member is the order array. A missing key
                // or bad JSON throws here and is caught below.
                val source = JSONObject(content.content).getString("data")
                JsonMapper.parseList(source, Order::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                // A parse failure adds no items, but the load-more and refresh states are still
                // finished below.
                listOf()
            }
            adapter.addItems(orders)

            // The answer may come after the page's view is gone (the pager dropped it).
            (findView(R.id.recyclerview) as WrapRecyclerView?)?.loadNextPage()
            (findView(R.id.swipeLayout) as SwipeRefreshLayout?)?.isRefreshing = false
        }

        // The error code and message are ignored. Items stay as they were, and only the load-more
        // state and the spinner are reset.
        val loadDataError = { _: Int, _: Int, _: String ->
            (findView(R.id.recyclerview) as WrapRecyclerView?)?.resetState()
            (findView(R.id.swipeLayout) as SwipeRefreshLayout?)?.isRefreshing = false
        }

        // Status 0 loads every order. Any other value is passed through as the status filter.
        when (status) {
            0 -> tradePresenter.loadOrderPage(page, loadDataSuccess, loadDataError)
            else -> tradePresenter.loadOrdersByStatus(status, page, loadDataSuccess, loadDataError)
        }
    }

    /**
     * The adapter is created with the fragment, not its view, so each run of initData attaches the
     * same instance and its items.
     */
    val adapter = OrderAdapter()

    inner class OrderAdapter: BaseHeaderFooterAdapter<Order>() {

        init {
            setShowEmpty(true)
        }

        override fun getLayoutId(): Int {
            return R.layout.item_order
        }

        override fun bindItem(order: Order?, holder: SparseViewHolder?, i: Int) {

            // For a null order nothing is bound.
            if (order != null) {
                holder?.setViewText(order.orderCode, R.id.tv_order_code)
                holder?.setViewText(order.orderDate, R.id.tv_order_date)
                //订单的商品
                val goods = order.goods
                val productContainer = holder?.findView<LinearLayout>(R.id.imageContainer)
                if (productContainer != null) {
                    renderProducts(productContainer, order)
                }
                // For example, 2 goods give "共计：2件商品", two tabs, then "实付款：￥" followed by
                // formatDecimal(payAmount).
                val ssb = "共计：" + goods.size + "件商品\t\t" + "实付款：￥${NumberFormats.formatDecimal(order.payAmount)}"

                holder?.setViewText(SpannableStringBuilder(ssb), R.id.product_info)

                //点击卡片跳转订单详情页面
                holder?.itemView?.setOnClickListener {
                    navigateToDetail(order.id)
                }

                //长按复制订单号
                holder?.itemView?.setOnLongClickListener {
                    // This copies orderNo, which is a different field from the orderCode shown on
                    // the card.
                    val clipboard = this@PartOrderFragment.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.text = order.orderNo
                    AndroidUtils.showWarningToast(this@PartOrderFragment.context, "订单号已复制到剪切板")
                    // Returning true consumes the long press, so the tap listener does not also
                    // open the detail screen.
                    true
                }

                bindActions(holder, order)
            }

        }

        fun navigateToDetail(orderId: Long) {
            // The cast requires the context to be an AppActivity, otherwise it throws.
            val activity = context as AppActivity
            val params = Bundle()
            params.putLong("orderId", orderId)
            // The detail screen receives the id as a Long under "orderId".
            activity.startFragment(OrderFragment::class, bundle = params)
        }

        // Sets the two buttons' labels and actions by order status; a recycled row starts with
        // both hidden, so other statuses show no buttons.
        fun bindActions(holder: SparseViewHolder?, order: Order) {
            val activity = context as AppActivity
            val rightButton = holder?.findView<TextView>(R.id.action2)
            val leftButton = holder?.findView<TextView>(R.id.action1)

            val status = order.status
            // Both buttons are hidden first. Each branch below turns on only the buttons it uses.
            leftButton?.visibility = View.GONE
            rightButton?.visibility = View.GONE

            if (status == Order.OrderStatus.pendingPayment()) {
                leftButton?.setText(activity.getString(R.string.cancelOrder))
                rightButton?.setText(activity.getString(R.string.order_pay))
                leftButton?.visibility = View.VISIBLE
                rightButton?.visibility = View.VISIBLE

                leftButton?.setOnClickListener {
                    showConfirmDialog("确认取消该订单", getString(R.string.cancelOrder), {
                        // ViewModelProviders returns the same TradePresenter instance that
                        // initData attached, since it is scoped to this fragment.
                        val tradePresenter = ViewModelProviders.of(this@PartOrderFragment).get(TradePresenter::class.java)
                        // Only a success callback is given. On success the current tab reloads
                        // from page 1, so the card shows the order's new status.
                        tradePresenter.cancelOrder(order.id, { _ ->
                            AndroidUtils.showWarningToast(this@PartOrderFragment.context, "订单已取消")
                            // The filter is read again from arguments when the action completes,
                            // not captured when the row was bound.
                            val filterStatus = arguments.getInt("index")
                            loadOrders(filterStatus, 1, tradePresenter)
                        })
                    })
                }

                rightButton?.setOnClickListener {
                    val params = Bundle()
                    // The payment screen gets the single order id as a string under "orders".
                    params.putString("orders", order.id.toString())
                    activity.startFragment(OrderConfirmFragment::class, bundle = params)
                }
            } else if (status == Order.OrderStatus.pendingReceipt()) {
                leftButton?.setText(activity.getString(R.string.refundOrder))
                rightButton?.setText(activity.getString(R.string.orderCheck))
                leftButton?.visibility = View.VISIBLE
                rightButton?.visibility = View.VISIBLE

                leftButton?.setOnClickListener {
                    showConfirmDialog("确定要申请退货", getString(R.string.refundOrder), {
                        val tradePresenter = ViewModelProviders.of(this@PartOrderFragment).get(TradePresenter::class.java)
                        // This follows the same confirm, call, toast and reload sequence as
                        // cancelling, here for a return request.
                        tradePresenter.requestRefund(order.id, { _ ->
                            AndroidUtils.showWarningToast(this@PartOrderFragment.context, "申请已提交")
                            val filterStatus = arguments.getInt("index")
                            loadOrders(filterStatus, 1, tradePresenter)
                        })
                    })
                }

                rightButton?.setOnClickListener {
                    showConfirmDialog("确定已经收到该订单中所有的商品", getString(R.string.orderCheck), {
                        val tradePresenter = ViewModelProviders.of(this@PartOrderFragment).get(TradePresenter::class.java)
                        // Confirming receipt also reloads page 1 after success.
                        tradePresenter.confirmReceipt(order.id, { _ ->
                            AndroidUtils.showWarningToast(this@PartOrderFragment.context, "收货成功")
                            val filterStatus = arguments.getInt("index")
                            loadOrders(filterStatus, 1, tradePresenter)
                        })
                    })
                }
            }else if (status == Order.OrderStatus.finished()) {
                leftButton?.setText(activity.getString(R.string.order_back_home))
                leftButton?.visibility = View.VISIBLE
                // A finished order shows only the left button, relabelled to go home.
                rightButton?.visibility = View.GONE

                leftButton?.setOnClickListener {
                    activity.startFragment(null, HomeActivity::class)
                }

            }else if (status == Order.OrderStatus.cancelled()) {
                rightButton?.visibility = View.GONE
                leftButton?.visibility = View.VISIBLE
                leftButton?.setText(activity.getString(R.string.order_call_us))
                leftButton?.setOnClickListener {
                    // A cancelled order's only action is a phone call started from the activity.
                    AndroidUtils.callPhone(activity)
                }
            }
        }

        fun renderProducts(viewGroup: ViewGroup, order: Order) {
            // Rows are recycled, so images from the previous order must be removed before adding
            // this order's goods.
            viewGroup.removeAllViews()
            val goods = order.goods
            for (item in goods) {
                // Inflating with a null root drops the layout attributes of the item's root, so
                // addView gives it default layout params.
                val view = LayoutInflater.from(this@PartOrderFragment.context).inflate(R.layout.item_order_image, null)
                val iv = view.findViewById<ImageView>(R.id.product_img)
                // Each good's picId is turned into a URL and loaded into its own ImageView. An
                // empty goods list leaves the container empty.
                val url = AppUtils.getPictureUrl(item.picId)
                AppUtils.loadImageFromUrl(url, iv)
                viewGroup.addView(view)
            }
        }

        override fun getFooterView(): View? {
            // attachToRoot is false because the adapter, not the inflater, adds the footer to the
            // list.
            return LayoutInflater.from(context)?.inflate(R.layout.item_loading_footer, parent, false)
        }

        override fun getEmptyView(): View? {
            // This reuses the base empty view and only replaces its tip text, and it stays
            // null-safe if the base returns none.
            val emptyV = super.getEmptyView()
            val text = emptyV?.findViewById<TextView>(R.id.empty_tip_text)
            text?.text = "您还没有相关的订单"
            return emptyV
        }

    }

    /**
     * The cache maps view ids to views. It is created lazily and emptied when the view hierarchy
     * is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Callers get a cached view when one exists, otherwise a fresh lookup in the fragment's
     * current root view.
     */
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            // Before the view is created or after it is destroyed there is no root, so null is
            // returned and nothing is cached.
            val root = this.view ?: return null
            view = root.findViewById(id)
            // A missing id is stored as null, but get then yields null again, so the next call
            // searches once more.
            viewCache?.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is destroyed stops a recreated view from being served views from
        // the old hierarchy.
        clearViewCache()
    }

}
