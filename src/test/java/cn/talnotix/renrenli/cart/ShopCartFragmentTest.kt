/*
 * Tests the cart tab of the home screen against the Backend rule. Each test fills or leaves empty
 * a logged-in user's cart through direct backend calls, then opens the home screen on the cart
 * tab. The first test removes a line, checks the remaining one and settles it, asserting both the
 * shown texts and the server's cart and orders. Each step waits on a condition over the visible
 * rows before it asserts, because the rows arrive asynchronously.
 */
package cn.talnotix.renrenli.cart

import android.widget.CheckBox
import android.widget.RadioButton
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.home.answeredHome
import cn.talnotix.renrenli.trade.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShopCartFragmentTest {
    @get:Rule
    val backend = Backend()

    /**
     * Opens the home screen only once its first answers came back, then checks the cart radio
     * button so that the cart fragment becomes the shown tab.
     */
    private fun cartTab(): HomeActivity {
        val home = backend.answeredHome()
        home.findViewById<RadioButton>(R.id.tabCart).isChecked = true
        return home
    }

    @Test
    fun cartListsRemovesAndSettles() {
        val token = login(backend)
        call(backend, token, "TradeManager/AddGoodsToCart", "goods_id" to 102, "goods_count" to 1)
        call(backend, token, "TradeManager/AddGoodsToCart", "goods_id" to 105, "goods_count" to 2)
        val home = cartTab()
        // Waiting for exactly two names keeps the name and shop assertions from reading a
        // half-filled list.
        settle { textsOf(home, R.id.cartLineName).size == 2 }
        assertEquals(listOf("老人手机", "赣南脐橙5斤"), textsOf(home, R.id.cartLineName))
        assertEquals(listOf("人人利自营店", "鲜果坊"), textsOf(home, R.id.cartLineShop))

        backend.answered()
        views(home, R.id.cartLineRemove)[1].performClick()
        settle { textsOf(home, R.id.cartLineName).size == 1 }
        assertEquals(listOf(102L), backend.state.userByPhone(PHONE).cart.map { it.goods.id })

        backend.answered()
        (views(home, R.id.cartLineCheck)[0] as CheckBox).performClick()
        // Only goods 102 with count 1 is left and checked, so the total is that single line's
        // price.
        assertEquals("合计：￥199", textsOf(home, R.id.cartTotal)[0])
        home.findViewById<android.view.View>(R.id.cartSettle).performClick()
        var next: android.content.Intent? = null
        // Drains the started intents until one carrying a "fragment" extra appears, skipping any
        // other activity the settle click started.
        settle { next = generateSequence { shadowOf(home).nextStartedActivity }.firstOrNull { it.hasExtra("fragment") }; next != null }
        val order = backend.state.ordersOf(PHONE, 1).single()
        assertEquals(listOf(102L), order.lines.map { it.goods.id })
        assertEquals(0, backend.state.userByPhone(PHONE).cart.size)
        assertEquals(OrderConfirmFragment::class.java, next!!.getSerializableExtra("fragment"))
        assertEquals(order.id.toString(), next!!.getBundleExtra("argument").getString("orders"))
    }

    @Test
    fun emptyCartShowsItsEmptyState() {
        login(backend)
        val home = cartTab()
        settle { home.getString(R.string.cart_empty) in texts(home) }
        assertEquals(emptyList<String>(), textsOf(home, R.id.cartLineName))
    }
}
