/*
 * Tests the order confirmation screen, using orders and addresses created through the server's API
 * before the screen opens. confirm starts OrderConfirmFragment with the comma-separated order ids.
 * address reads the first visible orderAddress text, or an empty string when none is visible. Both
 * tests check what the screen shows, submit, wait for the pay screen's payMoney view, and then
 * read back which receive id the server stored on each order.
 */
package cn.talnotix.renrenli.trade

import android.os.Bundle
import android.view.View
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The tall screen qualifier gives the lists room to lay out every row, because the text helpers
 * only see views that exist and are visible.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class OrderConfirmFragmentTest {
    @get:Rule
    val backend = Backend()

    private fun confirm(ids: String) = start(OrderConfirmFragment::class.java, Bundle().apply { putString("orders", ids) })

    private fun address(screen: android.app.Activity) = textsOf(screen, R.id.orderAddress).firstOrNull() ?: ""

    @Test
    fun showsDefaultAddressAndOrdersThenSubmitFillsTheAddressAndOpensPay() {
        val token = login(backend)
        // The first address added becomes the default, so the screen is expected to show 张三, not
        // the later 李四.
        val home = address(backend, token, "张三")
        address(backend, token, "李四")
        val screen = confirm(orders(backend, token, 102L to 1, 105L to 2))
        // There are two shop names because the two goods come from different shops.
        settle { textsOf(screen, R.id.shopName).size == 2 && address(screen).startsWith("张三") }
        assertEquals(listOf("人人利自营店", "鲜果坊"), textsOf(screen, R.id.shopName))
        assertEquals(listOf("老人手机", "赣南脐橙5斤"), textsOf(screen, R.id.itemName))
        assertEquals("合计：268.8", textsOf(screen, R.id.orderAmount)[0])

        screen.findViewById<View>(R.id.orderSubmit).performClick()
        settle { views(screen, R.id.payMoney).isNotEmpty() }
        assertEquals("需支付：268.8元", textsOf(screen, R.id.payMoney)[0])
        // On submit, both orders get the default address's id.
        assertEquals(listOf(home, home), backend.state.ordersOf(PHONE, 1).map { it.receiveId })
    }

    @Test
    fun choosingAnotherAddressUsesIt() {
        val token = login(backend)
        address(backend, token, "张三")
        val other = address(backend, token, "李四")
        val screen = confirm(orders(backend, token, 103L to 1))
        settle { address(screen).startsWith("张三") }
        screen.findViewById<View>(R.id.orderAddress).performClick()
        settle { textsOf(screen, R.id.addressName).size == 2 }
        // row climbs from the matched text up to its list row, and clicking that row selects the
        // address.
        row(find(screen, "李四\t\t13900000000")).performClick()
        shadowOf(screen).clickMenuItem(R.id.addressSave)
        settle { address(screen).startsWith("李四") && textsOf(screen, R.id.shopName).size == 1 }

        screen.findViewById<View>(R.id.orderSubmit).performClick()
        settle { views(screen, R.id.payMoney).isNotEmpty() }
        assertEquals(other, backend.state.ordersOf(PHONE, 1).single().receiveId)
        // Once the pay screen has taken over, no orderAddress view is visible any more.
        assertTrue(address(screen).isEmpty())
    }
}
