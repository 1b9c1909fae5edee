/*
 * Tests the order list tabs and the order detail screen under Robolectric against the fake
 * Backend. Before every test, the user logs in and the wallet is credited; order() then creates
 * orders through the same server calls the app makes, with an address and, if asked, payment from
 * the wallet. page() selects a tab and returns that tab's child fragment view; listed() opens the
 * list with three orders in three states. Buttons in the list and on the detail screen are
 * confirmed through their dialogs, and the server's order status is the final check.
 */
package cn.talnotix.renrenli.my

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.trade.*
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import shopstub.ShopState

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class OrderFragmentTest {
    @get:Rule
    val backend = Backend()
    private lateinit var token: String

    /**
     * Runs before each test: login keeps the token for the server calls, and 1000 in x_money
     * covers the wallet payments.
     */
    @Before
    fun answers() {
        token = login(backend)
        backend.state.credit(PHONE, "x_money", 1000.0)
    }

    /** An order of one goods with an address; paid from the wallet when [paid]. */
    private fun order(goods: Long, paid: Boolean): ShopState.Order {
        // Creates an order for one unit of the goods and returns its id as text.
        val id = orders(backend, token, goods to 1)
        call(backend, token, "TradeManager/FillReceiveInfo", "order_id" to id, "receive_id" to address(backend, token, "张三"))
        // Paying with trans_type 3 and no discount moves the order to paid, using the credit from
        // answers().
        if (paid) call(backend, token, "TradeManager/ApplyPayVer3", "orderlist" to id, "discount" to 0, "trans_type" to 3)
        // getValue throws if the server kept no order under that id.
        return backend.state.orders.getValue(id.toLong())
    }

    private fun page(screen: android.app.Activity, index: Int): View {
        screen.findViewById<TabLayout>(R.id.listTabs).getTabAt(index)!!.select()
        val tabs = (screen as AppActivity).supportFragmentManager.findFragmentByTag("TabsOrderFragment")!!
        // The tab fragment is found by the index argument it was created with rather than by
        // position, and !! fails if its view is not yet made.
        return tabs.childFragmentManager.fragments.first { it.arguments.getInt("index") == index }.view!!
    }

    private fun codes(page: View) = views(page, R.id.tv_order_code).map { (it as TextView).text.toString() }

    /** The order's detail, started as its card in the list starts it. */
    private fun detail(o: ShopState.Order): android.app.Activity {
        val screen = start(OrderFragment::class.java, Bundle().apply { putLong("orderId", o.id) })
        // The detail is ready once its shop text is shown and its main action button has a click
        // listener.
        settle { textsOf(screen, R.id.orderShop).isNotEmpty() && screen.findViewById<View>(R.id.orderOpeartorAgain).hasOnClickListeners() }
        return screen
    }

    private fun confirmAction(button: View) {
        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The order tabs on 全部, listing an unpaid, a paid and a cancelled order (in that order, oldest first). */
    private fun listed(): Pair<android.app.Activity, List<ShopState.Order>> {
        val unpaid = order(103, false)
        val paid = order(105, true)
        val cancelled = order(107, false)
        // Cancelled through the server, not through the screen, before the list first loads.
        call(backend, token, "TradeManager/CancelOrder", "order_id" to cancelled.id)
        val screen = start(TabsOrderFragment::class.java, Bundle().apply { putInt("index", 0) })
        settle { codes(page(screen, 0)).size == 3 }
        return screen to listOf(unpaid, paid, cancelled)
    }

    @Test
    fun ordersListByStatusAndCancelFromTheList() {
        val (screen, orders) = listed()
        val (unpaid, paid, cancelled) = orders
        // Tab 0 lists every order, newest first.
        assertEquals(listOf(cancelled, paid, unpaid).map { it.orderNo }, codes(page(screen, 0)))
        settle { codes(page(screen, 2)).isNotEmpty() }
        // Tab 2 shows only the paid order and tab 1 only the unpaid one.
        assertEquals(listOf(paid.orderNo), codes(page(screen, 2)))
        settle { codes(page(screen, 1)).isNotEmpty() }
        assertEquals(listOf(unpaid.orderNo), codes(page(screen, 1)))

        // action1 on the unpaid row cancels it, and after confirming the row leaves tab 1.
        confirmAction(views(page(screen, 1), R.id.action1).single())
        settle { unpaid.status == ShopState.CANCELLED && codes(page(screen, 1)).isEmpty() }
        // the reload was page 1 again: the next page to load is 2
        assertEquals(1, page(screen, 1).findViewById<WrapRecyclerView>(R.id.recyclerview).page)

        backend.state.ship(paid.id)
        // Once the order has shipped, action2 on the paid row confirms receipt, and the order
        // becomes finished.
        confirmAction(views(page(screen, 2), R.id.action2).single())
        settle { paid.status == ShopState.FINISHED && codes(page(screen, 2)).isEmpty() }
    }

    /** The labels of the buttons on [o]'s row. */
    private fun buttons(page: View, o: ShopState.Order) =
            row(views(page, R.id.tv_order_code).first { (it as TextView).text == o.orderNo }).let { r ->
                (views(r, R.id.action1) + views(r, R.id.action2)).map { (it as TextView).text.toString() }
            }

    @Test
    fun aRecycledRowShowsOnlyItsOwnOrdersButtons() {
        val (screen, orders) = listed()
        val (unpaid, paid, cancelled) = orders
        // Created after the list has loaded, so it only appears once the refund reloads the list,
        // at the top.
        val newer = order(103, false)
        // the refund reloads the list: each row now shows another order than before
        confirmAction(views(page(screen, 0), R.id.action1).first { (it as TextView).text == "申请退款" })
        settle { paid.status == ShopState.AFTER_SALE && codes(page(screen, 0)).size == 4 }
        assertEquals(listOf(newer, cancelled, paid, unpaid).map { it.orderNo }, codes(page(screen, 0)))
        // Each row shows only its own order's buttons: two for unpaid, one for cancelled, none for
        // an order in after-sale.
        assertEquals(listOf("取消订单", "去支付"), buttons(page(screen, 0), newer))
        assertEquals(listOf("联系客服"), buttons(page(screen, 0), cancelled))
        assertEquals(emptyList<String>(), buttons(page(screen, 0), paid))
    }

    @Test
    fun detailShowsGoodsAddressAndLogistics() {
        val paid = order(105, true)
        backend.state.ship(paid.id)
        val screen = detail(paid)
        settle { textsOf(screen, R.id.orderPostage)[0].startsWith("顺丰速运") }
        // The ship time is formatted with the server's TIME pattern, and the detail shows it with
        // a space in place of T.
        assertEquals("顺丰速运\t\t【深圳市】顺丰速运已揽收\n" + paid.shipTime.format(ShopState.TIME).replace('T', ' '), textsOf(screen, R.id.orderPostage)[0])
        assertTrue(textsOf(screen, R.id.orderReceive)[0].startsWith("收货人：张三\t\t13900000000\n收货地址：广东省"))
        assertEquals(listOf("赣南脐橙5斤"), textsOf(screen, R.id.title))
        // One unit of the goods costs 29.9, shown as the amount paid.
        assertEquals("共计1件商品\t\t实付款：￥29.9", textsOf(screen, R.id.orderData)[0])

        screen.findViewById<View>(R.id.orderPostage).performClick()
        settle { "物流详情" in texts(screen) }
        // The logistics screen lists each step's text above its time, so only the first line is
        // compared.
        assertEquals(listOf("【深圳市】顺丰速运已揽收"), textsOf(screen, R.id.title).map { it.substringBefore('\n') })
    }

    @Test
    fun cancelConfirmReceiptAndRefundChangeTheOrderOnTheServer() {
        val unpaid = order(103, false)
        val shipped = order(105, true).also { backend.state.ship(it.id) }
        val paid = order(107, true)
        // Each case pairs an order state with the detail button that moves it on: unpaid to
        // cancelled, shipped to finished, paid to after-sale.
        for ((o, button, status) in listOf(Triple(unpaid, R.id.orderOpeartorAgain, ShopState.CANCELLED),
                Triple(shipped, R.id.orderOpeartorCheck, ShopState.FINISHED),
                Triple(paid, R.id.orderOpeartorAgain, ShopState.AFTER_SALE))) {
            val screen = detail(o)
            confirmAction(screen.findViewById(button))
            // The detail screen closes once the server reports the new status.
            settle { o.status == status && screen.isFinishing }
        }
    }
}
