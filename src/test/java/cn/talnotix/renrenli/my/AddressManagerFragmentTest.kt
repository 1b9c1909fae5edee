/*
 * Tests the address screens under Robolectric against the fake Backend: adding an address with the
 * area chosen in a popup, and the choosing list that picks an address for an order and deletes one
 * with a long press. The user logs in lazily on first access, so each test decides whether to
 * touch user before or after putting addresses into the server state. Results are checked both on
 * screen and in the backend's user record.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.*
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.viewmodel.AddressViewModel
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopstub.ShopState

@RunWith(RobolectricTestRunner::class)
class AddressManagerFragmentTest {
    @get:Rule
    val backend = Backend()
    /**
     * The first access logs the phone in on the fake server and stores its token; later accesses
     * return the same user.
     */
    private val user by lazy { loggedIn(backend, "13800000041") }

    @Test
    fun addAnAddressWithTheAreaChosenInThePopup() {
        // Touched only to log in before the screen opens.
        user
        val activity = open(AddressFragment::class)
        val fragment = activity.supportFragmentManager.findFragmentByTag("AddressFragment") as AddressFragment
        // Typing waits until the fragment has loaded its addresses, so the fields are filled after
        // that loading.
        until { fragment.addresses.isNotEmpty() }
        activity.enter(R.id.addressName, "李四")
        activity.enter(R.id.addressPhone, "13900000001")
        activity.enter(R.id.addressDetail, "科技园1号")
        val area = activity.findViewById<TextView>(R.id.addressArea)
        area.performClick()
        val popup = shadowOf(app).latestPopupWindow
        val list = popup.contentView.findViewById<RecyclerView>(R.id.addressContent)
        // Each click in the popup moves the list down one level, province then city then district;
        // first throws if a name is missing at that level.
        for (name in listOf("广东省", "深圳市", "南山区")) {
            (0 until list.adapter!!.itemCount).map { row(list, it) }
                    .first { it.findViewById<TextView>(R.id.name).text.toString() == name }.performClick()
        }
        // The chosen names are joined with dots, and after the last level the popup closes by
        // itself.
        assertEquals("广东省.深圳市.南山区", area.text.toString())
        assertFalse(popup.isShowing)
        shadowOf(activity).clickMenuItem(R.id.action_save_address)
        until { activity.isFinishing }
        val saved = user.addresses.single()
        // The saved area code is 440305, the code for the district chosen in the popup.
        assertEquals(listOf("李四", "13900000001", "科技园1号", "440305"), listOf(saved.name, saved.mobile, saved.address, saved.areaCode))
    }

    /**
     * Builds an address owned by the logged-in user; all of them share area code and mobile, and
     * the street is the name plus 路.
     */
    private fun address(id: Long, name: String, default: Boolean) = ShopState.Address().apply {
        this.id = id; uid = user.id; this.name = name; areaCode = "440305"; mobile = "13900000001"; address = "${name}路"; isDefault = default
    }

    @Test
    fun theListChoosesForAnOrderAndDeletesTheRightOne() {
        // The addresses go straight into the server state before the list opens, so the first load
        // returns all three in id order.
        user.addresses.addAll(listOf(address(1, "甲", false), address(2, "乙", true), address(3, "丙", false)))
        // choose=true opens the list in its mode for choosing an address for an order.
        val activity = open(AddressManagerFragment::class, Bundle().apply { putBoolean("choose", true) })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        until { list.adapter!!.itemCount >= 3 }
        fun name(i: Int) = row(list, i).findViewById<TextView>(R.id.address).text.toString()
        fun checked(i: Int) = row(list, i).findViewById<CheckBox>(R.id.addressCheck).isChecked
        assertEquals(listOf("甲路", "乙路", "丙路"), (0..2).map { name(it) })
        assertTrue(checked(1)) // the default one
        row(list, 2).performClick()
        // A click moves the check from the default row 1 to row 2, and only one row is checked at
        // a time.
        assertTrue(checked(2) && !checked(1))

        // Long-pressing row 0 and confirming deletes 甲 (id 1), so rows shift up: 乙 at 0 and 丙 at
        // 1.
        row(list, 0).performLongClick()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { name(0) == "乙路" }
        assertEquals(listOf(2L, 3L), user.addresses.map { it.id })
        assertEquals("丙路", name(1))
        // The check follows the address rather than the position, so 丙 stays checked after moving
        // from row 2 to row 1.
        assertTrue(checked(1) && !checked(0)) // 丙 stays chosen

        row(list, 0).performClick()
        shadowOf(activity).clickMenuItem(R.id.addressSave)
        // Saving puts the checked address, 乙 with id 2, into the activity's shared
        // AddressViewModel and then closes the screen.
        assertEquals(2L, ViewModelProviders.of(activity).get(AddressViewModel::class.java).address.value!!.addressId)
        assertTrue(activity.isFinishing)
    }
}
