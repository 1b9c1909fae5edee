/*
 * Runs the cart tab. It builds one vlayout list from four adapters, fetches the cart through
 * TradePresenter whenever the tab is resumed or shown, and keeps the check-all box and the total
 * in step with the lines' checked flags. Every edit to a line (count or removal) is sent to the
 * server and ends by reloading the whole cart, so the list is rebuilt from the server's answer
 * rather than patched locally. The checked flags live on the CartGoods objects, and showLines
 * carries them across reloads by goods id.
 */
package cn.talnotix.renrenli.cart

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.entities.CartGoods
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.home.TitleHeaderDelegate
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ShopPresenter
import cn.talnotix.renrenli.presenter.TradePresenter
import cn.talnotix.renrenli.trade.OrderConfirmFragment
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import kotlinx.android.synthetic.main.fragment_shop_cart.*

/**
 * 购物车: the Cart tab of HomeActivity. One list holds the login/favourites strip (shown while the
 * cart is empty or nobody is logged in), the cart lines and the recommended goods; the bar below
 * sums the checked lines and turns them into orders.
 */
class ShopCartFragment : AppFragment() {

    // Set in initData. loadCart and showLines call it, so they need initData to have run first.
    private lateinit var loginAdapter: CartLoginAdapter
    // Created along with the fragment, because its rows call back into it for totals and edits.
    private val lineAdapter = CartLineAdapter(this)
    // Made on first use from this fragment's ViewModel store, so every request below goes through
    // the same presenter.
    private val presenter by lazy { ViewModelProviders.of(this).get(TradePresenter::class.java) }

    // The one error handler for every cart request. It shows only the message and ignores the HTTP
    // code and the status.
    private val showError: (Int, Int, String) -> Unit = { _, _, message ->
        context?.showToast(message)
    }

    override fun getLayoutId(): Int = R.layout.fragment_shop_cart

    override fun initData(savedInstanceState: Bundle?) {
        val layoutManager = VirtualLayoutManager(context)
        val adapter = DelegateAdapter(layoutManager)
        // The strip starts from the token state at creation; loadCart updates it on each reload.
        loginAdapter = CartLoginAdapter(activity as HomeActivity, AppUtils.isTokenPresent(context))
        val goodsAdapter = CartGoodsAdapter(this)
        // The order of addAdapter is the order of the sections on screen: login strip, cart lines,
        // the 为你推荐 title, then the recommended goods.
        adapter.addAdapter(loginAdapter)
        adapter.addAdapter(lineAdapter)
        adapter.addAdapter(TitleHeaderDelegate("为你推荐"))
        adapter.addAdapter(goodsAdapter)
        cartContent.layoutManager = layoutManager
        cartContent.adapter = adapter

        cartCheckAll.setOnClickListener {
            // Every line takes the box's new state, and then the whole list is rebound so that
            // each row's check box follows.
            lineAdapter.items.forEach { it.checked = cartCheckAll.isChecked }
            lineAdapter.notifyDataSetChanged()
            showTotal()
        }
        cartSettle.setOnClickListener { settle() }

        // The recommended goods are requested once, for page 1, and appended. An answer that
        // cannot be parsed adds nothing.
        ViewModelProviders.of(this).get(ShopPresenter::class.java).loadHotRecommend(1, { event ->
            val goods = try {
                JsonMapper.parseList(event.getData(), GoodsDetail::class.java)
            } catch (e: Exception) {
                emptyList<GoodsDetail>()
            }
            goodsAdapter.addItems(goods)
        }, null)
    }

    override fun onResume() {
        super.onResume()
        // The cart is read again on every resume, so coming back from another screen shows the
        // server's current cart.
        loadCart()
    }

    /**
     * HomeActivity switches tabs by hiding and showing them, so the cart is read again each time
     * its tab is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadCart()
    }

    fun loadCart() {
        // Without a token, the lines are cleared locally and nothing is requested. The empty list
        // also brings up the login strip through showLines.
        val logined = AppUtils.isTokenPresent(context)
        loginAdapter.setLogined(logined)
        if (!logined) {
            showLines(emptyList())
            return
        }
        // attach reads the stored token again before each load, so a login made since the last
        // call is used.
        presenter.attach(context)
        presenter.loadCartList({ event ->
            val lines = try {
                // An answer that cannot be parsed becomes an empty list, which shows as an empty
                // cart with the login strip.
                JsonMapper.parseList(event.getData(), CartGoods::class.java)
            } catch (e: Exception) {
                emptyList<CartGoods>()
            }
            showLines(lines)
        }, showError)
    }

    /**
     * Lines are grouped by shop, and goods that were checked stay checked.
     */
    private fun showLines(lines: List<CartGoods>) {
        // Checked state is copied by goods id from the old items before they are cleared. For
        // example, if goods 5 was checked and comes back with a new count, it stays checked, while
        // goods new to the cart get false.
        lines.forEach { line -> line.checked = lineAdapter.items.any { it.checked && it.goodsId == line.goodsId } }
        lineAdapter.items.clear()
        // groupBy keeps shops in first-seen order and lines within a shop in their order. Lines of
        // one shop therefore become adjacent, which the shop heading in CartLineAdapter needs.
        lineAdapter.addItems(lines.groupBy { it.shopId }.values.flatten())
        // The login strip is shown only while the cart is empty.
        if (lines.isEmpty()) loginAdapter.activate() else loginAdapter.deactivate()
        showTotal()
    }

    /**
     * 合计: price times quantity of the checked lines.
     */
    fun showTotal() {
        val checked = lineAdapter.items.filter { it.checked }
        // For example, checked lines at 12.5 × 2 and 3 × 1 sum to 28.0 before decimalStr formats
        // the total.
        cartTotal.text = "合计：￥${checked.sumOf { it.price * it.goodsCount }.decimalStr}"
        // The box is on only when the cart has lines and all of them are checked, so an empty cart
        // leaves it off. Setting isChecked does not fire its click listener, so the lines are not
        // re-checked.
        cartCheckAll.isChecked = checked.isNotEmpty() && checked.size == lineAdapter.items.size
    }

    /**
     * The shop has no request that sets a quantity: more is added to the line, less removes the
     * line and adds the goods again with the new quantity.
     */
    fun changeCount(line: CartGoods, count: Int) {
        // For example, going from 2 to 5 adds 3 more of the goods to the line.
        if (count > line.goodsCount) {
            presenter.addToCart(count - line.goodsCount, line.goodsId, { loadCart() }, showError)
        } else {
            // For example, going from 5 to 2 removes the line and then adds 2 again. The add runs
            // only after the remove succeeds, and the cart reloads only after the add. If the add
            // fails, only the error toast is shown.
            presenter.removeFromCart(line.cartId, {
                presenter.addToCart(count, line.goodsId, { loadCart() }, showError)
            }, showError)
        }
    }

    fun removeLine(line: CartGoods) {
        // The cart reloads only after the removal succeeds; on failure the row stays and a toast
        // shows.
        presenter.removeFromCart(line.cartId, { loadCart() }, showError)
    }

    /**
     * 结算: the checked lines become orders (one per shop), which the order confirmation shows.
     */
    private fun settle() {
        val chosen = lineAdapter.items.filter { it.checked }
        // With nothing checked, only a toast is shown and no request is sent.
        if (chosen.isEmpty()) {
            context?.showToast("请选择要结算的商品")
            return
        }
        presenter.checkoutCart(chosen.toTypedArray(), { event ->
            // data is the array of the new order ids, e.g. "[3,7]"
            val orders = event.getData().removePrefix("[").removeSuffix("]")
            val bundle = Bundle()
            bundle.putString("orders", orders)
            appActivity?.startFragment(OrderConfirmFragment::class, bundle = bundle)
        }, showError)
    }
}
