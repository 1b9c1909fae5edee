/*
 * Lists the user's saved addresses, lets them add one, delete one with a long press and, when
 * opened with the "choose" argument, pick one and hand it back. In onActivityCreated the presenter
 * is attached, and then loadAddresses fetches the list and fills the adapter from the response's
 * "data" field. The adapter keeps the chosen row as an index. The save menu item reads it through
 * selectedAddress, puts the address into the activity-scoped AddressViewModel and navigates back.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.Address
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.viewmodel.AddressViewModel
import kotlinx.android.synthetic.main.fragment_address_manager.*
import org.json.JSONObject
import unnamed.Event

/**
 * 地址管理界面
 */
class AddressManagerFragment : AppFragment() {

    val adapter: AddressAdapter = AddressAdapter()

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // A missing argument bundle counts as false, so the save item only appears in choose mode.
        val choose = arguments?.getBoolean("choose", false) ?: false
        if (choose) {
            inflater?.inflate(R.menu.menu_address_manager, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && R.id.addressSave == item.itemId) {
            val address = adapter.selectedAddress
            // There is no selection when no bound row is a default address and nothing was
            // clicked. The toast is shown and the event is consumed without leaving.
            if (address == null) {
                context?.showToast("你还没有地址信息，请先新建一个地址")
                return true
            }
            // The view model is scoped to the activity, not this fragment, so other fragments of
            // the same activity can read the value after this one is popped.
            val addressViewModel = ViewModelProviders.of(activity).get(AddressViewModel::class.java)
            addressViewModel.address.value = address
            appActivity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int = R.layout.fragment_address_manager

    fun loadAddresses() {
        ViewModelProviders.of(this).get(UserPresenter::class.java).fetchAddresses({ it: Event ->
            adapter.clearItems()
            val list = try {
                val jsonObject = JSONObject(it.content)
                val data = jsonObject.getString("data")
                JsonMapper.parseList(data, Address::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<Address>()
            }
            adapter.addItems(list)
            recyclerview.loadNextPage()
            // Both callbacks stop the refresh spinner. Success also advances the list's paging
            // state, and failure resets it.
            val swipeRefreshLayout = swipeLayout
            swipeRefreshLayout.isRefreshing = false
        }, { code: Int, status: Int, message: String ->
            recyclerview.resetState()
            val swipeRefreshLayout = swipeLayout
            swipeRefreshLayout.isRefreshing = false
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        appActivity?.initToolbarRes(R.string.title_address_manager)
        setHasOptionsMenu(true)
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = adapter
        val swipeRefreshLayout = swipeLayout
        // Pull-to-refresh is turned off, so only loadAddresses toggles the refreshing flag.
        swipeRefreshLayout.isEnabled = false
        addressNew.setOnClickListener { appActivity?.startFragment(AddressFragment::class) }
        ViewModelProviders.of(this).get(UserPresenter::class.java).attach(context)
        loadAddresses()
    }

    inner class AddressAdapter : BaseHeaderFooterAdapter<Address>() {

        /**
         * A value of -1 means no row is chosen. It is an adapter position, so it must be shifted
         * whenever rows are removed.
         */
        var selectedPosition = -1

        // Null when nothing valid is selected
        val selectedAddress: Address?
            get() = if (selectedPosition !in items.indices) null else items[selectedPosition]

        override fun getLayoutId(): Int = R.layout.item_address

        override fun bindItem(value: Address?, holder: SparseViewHolder?, position: Int) {
            if (value == null)
                return
            // While nothing is chosen, the first default address to be bound becomes the
            // selection. For example, a default at position 2 sets it to 2. After that, binding
            // never moves it.
            if (-1 == selectedPosition && value.isDefault) {
                selectedPosition = position
            }
            val checkBox = holder?.findView<CheckBox>(R.id.addressCheck)
            checkBox?.isChecked = position == selectedPosition
            val tvName = holder?.findView<TextView>(R.id.addressName)
            val name = SpannableStringBuilder(value.name + "\t\t" + value.mobile)
            if (value.isDefault) {
                tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.address_default, 0)
            } else {
                tvName?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            tvName?.text = name
            holder?.setViewText(value.address, R.id.address)

            // Both the old and new rows are redrawn, so only one checkbox stays ticked.
            holder?.itemView?.setOnClickListener {
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(selectedPosition)
            }
            // The row is removed only in the success callback of removeAddress, after the user
            // confirms the dialog.
            holder?.itemView?.setOnLongClickListener { m: View? ->
                AlertDialog.Builder(context)
                        .setTitle(R.string.title_prompt)
                        .setMessage("确定要删除地址为${value.address}的地址吗")
                        .setNegativeButton(R.string.action_cancel, null)
                        .setPositiveButton(R.string.action_ok) { _, _ ->
                            this@AddressManagerFragment.showLoading()
                            ViewModelProviders.of(this@AddressManagerFragment).get(UserPresenter::class.java).removeAddress(value.addressId, { it: Event ->
                                // The chosen row keeps its address: rows below the removed one
                                // move up by one.
                                val removed = items.indexOf(value)
                                this@AddressAdapter.removeItem(value)
                                // With the selection at 3, removing row 1 shifts it to 2, removing
                                // row 3 clears it to -1, and removing row 5 leaves it unchanged.
                                if (removed < selectedPosition) selectedPosition-- else if (removed == selectedPosition) selectedPosition = -1
                                // Rows below moved up: bound again, their clicks select their new positions.
                                notifyDataSetChanged()
                            })
                        }
                        .show()
                // Returning true consumes the long press, so the click listener does not also
                // change the selection.
                true
            }
        }
    }

}
