/*
 * Tests the bank card screens under Robolectric with the fake Backend: binding a card from the
 * menu with the SMS code the server issued, and removing listed cards one at a time, each removal
 * confirmed with a fresh SMS code. The user logs in lazily, so a test can put cards into the
 * server state before the list first loads. The server's last SMS code for the phone is what the
 * tests type, and the backend's user record is what they check.
 */
package cn.talnotix.renrenli.my

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.until
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopstub.ShopState

@RunWith(RobolectricTestRunner::class)
class CardManagerFragmentTest {
    @get:Rule
    val backend = Backend()
    private val phone = "13800000051"
    private val user by lazy { loggedIn(backend, phone) }

    @Test
    fun bindACardWithTheSmsCode() {
        // Touched only to log in before the card list opens.
        user
        val cards = open(CardManagerFragment::class)
        shadowOf(cards).clickMenuItem(R.id.card_bind)
        // The bind menu item starts another activity; start() runs that intent as the new screen.
        val activity = start(next(cards))
        val fragment = activity.supportFragmentManager.findFragmentByTag("CardBindFragment") as CardBindFragment
        until { fragment.bankInfos.isNotEmpty() }
        activity.findViewById<View>(R.id.cardType).performClick()
        // List position 1 in the bank chooser is 中国建设银行, which the server saves as bank code CCB.
        latestAlert().listView.performItemClick(null, 1, 1)
        assertEquals("中国建设银行", activity.findViewById<TextView>(R.id.cardType).text.toString())
        val tips = activity.findViewById<TextView>(R.id.cardAuthTips)
        assertFalse(tips.isEnabled)
        activity.enter(R.id.cardHolder, "王五")
        activity.enter(R.id.cardNumber, "6217000011112222")
        // The SMS tip turns on only once both holder and card number are filled.
        assertTrue(tips.isEnabled)
        tips.performClick()
        until { backend.state.lastSmsCode(phone) != null }
        activity.enter(R.id.cardAuthInput, backend.state.lastSmsCode(phone))
        activity.findViewById<View>(R.id.cardBind).performClick()
        until { activity.isFinishing }
        val card = user.cards.single()
        assertEquals(listOf("CCB", "6217000011112222", "王五"), listOf(card.bankEn, card.cardNo, card.cardHolder))
    }

    /**
     * Cards share bank ICBC and holder 王五 and differ only in id and number.
     */
    private fun card(id: Long, number: String) = ShopState.Card().apply {
        this.id = id; bankEn = "ICBC"; cardNo = number; cardHolder = "王五"; zh = ""; areaCode = ""
    }

    @Test
    fun theListShowsTheCardsAndRemovesOneWithTheSmsCode() {
        user.cards.addAll(listOf(card(1, "6222000011112222"), card(2, "6222000033334444")))
        val activity = open(CardManagerFragment::class)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        until { list.adapter!!.itemCount >= 2 }
        fun number(i: Int) = row(list, i).findViewById<TextView>(R.id.card_name).text.toString()
        // Only the last four digits of a card number are shown; the rest are masked.
        assertEquals(listOf("**** **** **** **** 2222", "**** **** **** **** 4444"), listOf(number(0), number(1)))

        // each removal asks for a new SMS code; the rows left keep working
        for (left in listOf(listOf(2L), emptyList())) {
            backend.answered() // a code request still on its way is not sent again
            row(list, 0).findViewById<View>(R.id.single_action).performClick()
            val dialog = latestAlert()
            // The code from before this dialog is kept, so the wait below ends only when a newer
            // code has been issued.
            val sent = backend.state.lastSmsCode(phone)
            dialog.findViewById<View>(R.id.get_code)!!.performClick()
            until { backend.state.lastSmsCode(phone) != sent }
            dialog.findViewById<EditText>(R.id.phone_code)!!.setText(backend.state.lastSmsCode(phone))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The adapter's items are compared first, then the server's cards, so screen and
            // server must agree.
            until { (list.adapter as CardAdapter).items.map { it.cardId } == left }
            assertEquals(left, user.cards.map { it.id })
        }
    }
}
