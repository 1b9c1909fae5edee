/*
 * Shows a picker that walks a flat SimpleAddress list as a tree, where parentId "0" marks
 * top-level entries and each child's parentId equals its parent's id. Tapping a row lists that
 * address's children and records the chosen level as a TabLayout tab tagged with the address.
 * Tapping an earlier tab cuts the trail back to it. When a chosen address has no children, the tab
 * names joined with "." go to addressPicked and the popup closes. The constructor inflates and
 * wires the views, shows the top level, then sizes the window and dims the owning activity, which
 * must be an AppCompatActivity.
 */
package cn.talnotix.renrenli.views

import android.content.Context
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.SimpleAddress
import cn.talnotix.renrenli.R

class AddressPickerPopup(private val context: Context, private val addressList: List<SimpleAddress>, private val addressPicked: (address: String, simpleAddress: SimpleAddress) -> Unit) :
    PopupWindow() {

    /**
     * Row position that currently shows the check icon, or -1 when no row is marked; a second tap
     * on the same row clears it.
     */
    var selectedIndex: Int = -1
    /**
     * Last clicked address. It supplies the final name in the picked string and is shown again
     * after truncateTabs moves back to an earlier tab.
     */
    var selectedAddress = SimpleAddress()

    private val adapter = object : BaseHeaderFooterAdapter<SimpleAddress>() {
        override fun getLayoutId(): Int {
            return R.layout.item_address_picker
        }
        override fun bindItem(item: SimpleAddress?, view: SparseViewHolder?, position: Int) {
            item?.let {
                var t: TextView? = view?.findView<TextView>(R.id.name)
                t?.setText(item.name)
                // A click toggles the mark, then selectAddress either replaces the list with the
                // item's children or finishes the pick when the item has none.
                view?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (selectedIndex == position) {
                            t?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            selectedIndex = -1
                        } else {
                            t?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_deposit_selected, 0)
                            selectedIndex = position
                        }
                        notifyItemChanged(selectedIndex)

                        selectedAddress = item
                        selectAddress(item)
                    }
                })
                // Clears the check icon on every bind so a recycled row does not keep a mark from
                // another item.
                t?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    lateinit var tabs: TabLayout
    lateinit var addressContent: RecyclerView
    lateinit var progressBar: CirclePrograssBar

    fun initPopup(view: View?) {
        if (view != null) {
            // The cast requires the popup to be built from an AppCompatActivity; any other Context
            // throws here.
            val ownerActivity = context as AppCompatActivity  //ownerActivity即为Activity
            view.setBackgroundColor(Color.WHITE)
            contentView = view
            width = WindowManager.LayoutParams.MATCH_PARENT
            // Uses three sevenths of the screen height with integer division, e.g. 1920 px gives
            // 5760 / 7 = 822 px.
            height = ownerActivity.resources.displayMetrics.heightPixels * 3 / 7
            val lp = ownerActivity.window.attributes
            // Dims the activity window to 0.4 alpha while the popup is open;
            // WindowDimResetListener sets it back to 1.0 on dismiss.
            lp.alpha = 0.4f
            ownerActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            ownerActivity.window.attributes = lp
            isTouchable = true
            isFocusable = true
            isOutsideTouchable = true
            setOnDismissListener(WindowDimResetListener(ownerActivity))
        }
    }

    init {
        val content = LayoutInflater.from(context).inflate(R.layout.popup_address_picker, null)
        tabs = content!!.findViewById<TabLayout>(R.id.addressTabs)
        addressContent = content.findViewById<RecyclerView>(R.id.addressContent)
        progressBar = content.findViewById(R.id.addressProgress)
        progressBar.visibility = View.GONE
        addressContent.layoutManager = LinearLayoutManager(context)
        addressContent.adapter = adapter
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Fires for user taps and also for the tab that selectAddress adds with select
                    // set to true. That new tab is the last one, so truncateTabs returns false and
                    // nothing reloads. For an earlier tagged tab, the later tabs are dropped and
                    // its children are shown again.
                    if (truncateTabs(tab)) {
                        selectAddress(selectedAddress, false)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Tapping the first tab again resets the whole trail to the province list.
                    if (tab.position == 0) {
                        tabs.getTabAt(0)?.setText(R.string.select_province_hint)
                        selectAddress(null)
                    } else if (truncateTabs(tab)) {
                        // After truncation the reselected tab is the last one, so its tag is the
                        // address whose children are shown.
                        val address: SimpleAddress = tabs.getTabAt(tabs.tabCount - 1)?.tag as SimpleAddress
                        selectAddress(address)
                    }
                }
            }

        })

        // Shows the top level first; initPopup runs last, after the views are wired.
        selectAddress(null)
        initPopup(content)
    }

    /**
     * Loads one level of the picker: null resets to the top level, otherwise the address's
     * children are listed and the tabs updated. positiveOrderSelect false means the call comes
     * from moving back to an existing tab, so no tab is added.
     */
    fun selectAddress(address: SimpleAddress?, positiveOrderSelect: Boolean = true) {
        val addressToDisplay: List<SimpleAddress>
        if (address == null) {
            tabs.removeAllTabs()
            tabs.addTab(tabs.newTab().setText(R.string.select_province_hint))
            addressToDisplay = addressList.filter { "0" == it.parentId }
        } else {
            // A non-top-level address picked forward adds a new selected tab. A top-level address
            // relabels the first tab instead, since that tab starts as the province hint.
            if ("0" != address.parentId && positiveOrderSelect) {
                tabs.addTab(tabs.newTab()
                    .setText(address.name)
                    .setTag(address), true)
                addressToDisplay = addressList
                    .filter { it.parentId == address.id }
            } else {
                val relabeledTab:TabLayout.Tab?
                if(!positiveOrderSelect){
                    relabeledTab=tabs.getTabAt(tabs.tabCount -1)
                }else{
                    relabeledTab=tabs.getTabAt(0)
                }
                relabeledTab?.setText(address.name)
                relabeledTab?.setTag(address)
                addressToDisplay = addressList
                    .filter { it.parentId == address.id }
            }
        }
        // No children means the pick is complete, and every tab but the last must carry a
        // SimpleAddress tag. Example: tabs tagged P and C plus a new tab for district D give
        // "P.C." and then "D", so addressPicked receives "P.C.D".
        if (addressToDisplay.isEmpty()) {
            val selectedAddressParts = StringBuffer()
            for (tabIndex in 0 until tabs.tabCount - 1) {
                val selectedAddress:SimpleAddress=tabs.getTabAt(tabIndex)?.tag as SimpleAddress
                selectedAddressParts.append("${selectedAddress.name}.")
            }
            selectedAddressParts.append(this.selectedAddress.name)
            addressPicked(selectedAddressParts.toString(), this.selectedAddress)
            dismiss()
        }
        // The list is refilled even when the pick has just completed.
        adapter.let {
            it.clearItems()
            it.addItems(addressToDisplay)
        }
    }

    // 移除所选标签之后的标签, 并把所选标签的地址记为当前地址
    fun truncateTabs(tab: TabLayout.Tab): Boolean {
        // Returns false for an untagged tab, such as the initial province hint, and for the last
        // tab, which has nothing after it.
        if(tab.tag==null){
            return false
        }else{
            val tabCurIndex = tab.position
            if (tabCurIndex == tabs.tabCount - 1) return false
            val toTruncateIndex = tab.position
            // Removes tabs from the end downward so lower indices stay valid; e.g. with four tabs
            // and index 1 chosen, tab 3 and then tab 2 are removed.
            for (tabIndex in tabs.tabCount - 1 downTo toTruncateIndex + 1) {
                tabs.removeTabAt(tabIndex)
            }
            // The first tab gets its hint text back, while its tag stays for the next
            // selectAddress to relabel.
            if (toTruncateIndex == 0) {
                tabs.getTabAt(0)?.setText(R.string.select_province_hint)
            }
            // A true result means selectedAddress now holds the kept tab's address.
            val selectedAddress = tabs.getTabAt(toTruncateIndex)?.tag
            if (selectedAddress!=null) {
                this.selectedAddress = selectedAddress as SimpleAddress
            }
            return true
        }
    }

}
