/*
 * Login screen built from a phone field and an SMS code field. initData sets up the login button
 * and the toolbar, binds an AccountFormState to the layout, loads the logo, and wires the SMS
 * link. Both the login and SMS actions go through the SimpleUserPresenter scoped to this fragment,
 * with the host activity passed in. The toolbar menu adds a register action that opens
 * RegisterFragment.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.binding.AccountFormState
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.extend.hideKeyboard
import cn.talnotix.renrenli.presenter.SimpleUserPresenter
import kotlinx.android.synthetic.main.fragment_login.*
import unnamed.FragmentLoginBinding

class LoginFragment : AppFragment() {

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.action_register, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handles only the register item, returning true; any other item falls back to the default
        // handling.
        if (null != item && R.id.action_reg == item.itemId) {
            appActivity?.startFragment(RegisterFragment::class)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupLoginButton() {
        // Enables the options menu, so onCreateOptionsMenu runs and inflates the register action.
        setHasOptionsMenu(true)
        appActivity?.initToolbarRes(R.string.login)
        btnLogin.setText(R.string.login)
        btnLogin.setOnClickListener { _ ->
            view?.hideKeyboard()
            // ViewModelProviders returns the same instance for this fragment on each click, so
            // this is the presenter that initData also uses.
            val userPresenter = ViewModelProviders.of(this).get(SimpleUserPresenter::class.java)
            userPresenter.login(
                appActivity!!,
                etPhone.text.toString(),
                etCode.text.toString()
            )
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setupLoginButton()

        // The double-bang assertions throw if initData runs before the fragment's view exists.
        val binding = DataBindingUtil.bind<FragmentLoginBinding>(view!!)!!
        val formState = AccountFormState()
        binding.setViewModel(formState)

        val userPresenter = ViewModelProviders.of(this).get(SimpleUserPresenter::class.java)
        AppUtils.loadImageRes(R.drawable.ic_app_logo, ivLogo)
        // A null phone field or null text falls back to an empty string.
        tvSms.setOnClickListener { _ ->
            userPresenter.sendSmsCode(
                appActivity!!,
                tvSms,
                etPhone?.text?.toString() ?: ""
            )
        }
    }
}
