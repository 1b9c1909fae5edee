/*
 * Collects a recipient's name, phone, area and street detail into one Address and saves it through
 * UserPresenter. initData attaches the presenters and asks PublicPresenter for zone codes, which
 * fill the addresses list. It also wires the area field to an AddressPickerPopup, which sets
 * address.areaCode and the field's text. When the save action is chosen, onOptionsItemSelected
 * checks the inputs in order and stops at the first failure with a toast. Otherwise it copies the
 * text into address and calls saveAddress with the default checkbox state; its callback navigates
 * back.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Address
import cn.talnotix.renrenli.entities.SimpleAddress
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.TextChecks
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.PublicPresenter
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.views.AddressPickerPopup
import org.json.JSONObject
import cn.talnotix.renrenli.R

class AddressFragment : AppFragment() {
    /**
     * The same instance is written by the area picker (areaCode) and by save (name, mobile,
     * address), then passed to saveAddress.
     */
    val address = Address()
    /**
     * This list starts empty and is filled when loadZoneCodes calls back. Each popup is given this
     * list, so what it holds depends on whether loading has finished.
     */
    val addresses = arrayListOf<SimpleAddress>()

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_address, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item is passed straight to super.
        item ?: return super.onOptionsItemSelected(item)
        if (item.itemId != R.id.action_save_address) {
            return super.onOptionsItemSelected(item)
        }
        val addressName = view!!.findViewById<EditText>(R.id.addressName).text.toString()
        val addressPhone = view!!.findViewById<EditText>(R.id.addressPhone).text.toString()
        val addressDetail = view!!.findViewById<EditText>(R.id.addressDetail).text.toString()
        // The checks run in the order name, phone, area, detail, and only the first failure is
        // reported. For example, an empty name with a valid phone shows only the name toast and
        // returns false, leaving address untouched.
        if ("" == addressName) {
            AndroidUtils.showToast(this@AddressFragment.requireContext(), "请填写收件人姓名")
            return false
        }
        if ("" == addressPhone || !TextChecks.isPhoneNumber(addressPhone)) {
            AndroidUtils.showToast(this@AddressFragment.requireContext(), "联系方式填写错误")
            return false
        }
        if ("" == address.areaCode) {
            AndroidUtils.showToast(this@AddressFragment.requireContext(), "请选择收件地址所属区域")
            return false
        }
        if ("" == addressDetail) {
            AndroidUtils.showToast(this@AddressFragment.requireContext(), "请填写收件详细地址")
            return false
        }
        address.name = addressName
        address.mobile = addressPhone
        address.address = addressDetail
        this@AddressFragment.showLoading()

        // ViewModelProviders.of(this) returns the same UserPresenter instance for this fragment
        // that initData attached.
        val mUserPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        val vCheckBox = view!!.findViewById<CheckBox>(R.id.addressDefault)
        mUserPresenter.saveAddress(address, {
            this@AddressFragment.appActivity?.onBackPressed()
        }, isDefault = vCheckBox.isChecked)
        // Returns super's result even after the save has started.
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_address
    }

    override fun initData(bundle: Bundle?) {
        val activity = appActivity
        if (activity != null) activity.initToolbarRes(R.string.title_new_address)
        // Without this call, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true)
        val mUserPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        val mPublicPresenter = ViewModelProviders.of(this).get(PublicPresenter::class.java)
        mUserPresenter.attach(this@AddressFragment.context)
        mPublicPresenter.attach(this@AddressFragment.context)
        mPublicPresenter.loadZoneCodes({
            // Reads the "data" field of the response as a list of SimpleAddress. If parsing
            // throws, the stack trace is printed and nothing is added.
            addresses.addAll(try {
                JsonMapper.parseList(JSONObject(it.content).getString("data"), SimpleAddress::class.java)
            }catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            })
        })

        view!!.findViewById<TextView>(R.id.addressArea).setOnClickListener {
            val textView = view!!.findViewById<TextView>(R.id.addressArea)
            AndroidUtils.hideKeyboard(textView)
            // The callback receives the display text s and the chosen entry a. a.code becomes
            // areaCode, which must not be empty for save to pass its checks.
            AddressPickerPopup(this@AddressFragment.requireContext(), addresses){ s, a->
                address.areaCode = a.code
                val view = this@AddressFragment.view!!.findViewById<TextView>(R.id.addressArea)
                view.text = s
            }.showAtLocation(this@AddressFragment.view, Gravity.BOTTOM, 0, 0)
        }
    }
}
