/*
 * Sets up the registration form: the toolbar and button both read as submit, the layout is
 * data-bound to a new LoginViewModel wired to a SimpleUserPresenter, and tapping the SMS label
 * asks the presenter to send a code to the typed phone number.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.binding.LoginViewModel
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.presenter.SimpleUserPresenter
import kotlinx.android.synthetic.main.fragment_register.*
import unnamed.FragmentRegisterBinding
import cn.talnotix.renrenli.R

class RegisterFragment: AppFragment() {
    override fun getLayoutId() = R.layout.fragment_register

    fun setupSubmitButton() {
        appActivity?.initToolbarRes(R.string.submit)
        btnRegister.setText(R.string.submit)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setupSubmitButton()

        // bind() works on the view that is already inflated, so this must run after the layout
        // exists; the !! below fails if the layout has no data binding.
        var binding = DataBindingUtil.bind<FragmentRegisterBinding>(view)
        var loginViewModel = LoginViewModel()
        binding!!.setViewModel(loginViewModel)
        val userPresenter = ViewModelProviders.of(this).get(SimpleUserPresenter::class.java)
        // Links the bound view model to the presenter scoped to this fragment.
        loginViewModel.userViewModel = userPresenter

        AppUtils.loadImageRes(R.drawable.ic_app_logo, ivLogo)
        tvSms.setOnClickListener {
            // A missing or empty phone field sends an empty string; the label view itself is also
            // passed in.
            userPresenter.sendSmsCode(appActivity!!, tvSms, etPhone?.text?.toString() ?: "")
        }
    }
}
