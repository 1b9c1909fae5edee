/*
 * Settings screen whose login/logout entry depends on whether a token is stored when the screen is
 * set up. With no token the entry starts the login flow; with one it asks for confirmation and
 * then logs out through UserPresenter. The other rows open the profile or about screens, except
 * one that only shows a coming-soon toast.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.TextView
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.presenter.UserPresenter
import kotlinx.android.synthetic.main.fragment_setting.*
import cn.talnotix.renrenli.R
import unnamed.TokenStore

class SettingFragment: AppFragment() {
    override fun getLayoutId() = R.layout.fragment_setting

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(R.string.setting)
        // Attached once here; the logout button below fetches this same fragment-scoped instance
        // again rather than keeping this reference.
        val presenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        presenter.attach(context)

        // An empty token means nobody is logged in
        if ("" == TokenStore.getToken(context)) {
            // The label and listener are set only here, so they do not follow a login state change
            // while the screen stays open.
            loginOrOut.setText(getString(R.string.login))
            loginOrOut.setOnClickListener {
                appActivity?.let { AppUtils.requireLogin(it) }
            }
        } else {
            loginOrOut.setText(getString(R.string.logout))
            loginOrOut.setOnClickListener {
                AlertDialog.Builder(context)
                        .setTitle(R.string.logout_hint)
                        .setMessage(R.string.logout_confirm_hint)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.logout) { dialog, which ->
                            val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
                            userPresenter.logout(context!!)
                        }
                        .show()
            }
        }

        view!!.findViewById<TextView>(R.id.settingInfo).setOnClickListener { appActivity?.startFragment(PersonInfoFragment::class) }
        view!!.findViewById<TextView>(R.id.universal).setOnClickListener {
            // "敬请期待" means coming soon; this row has no screen yet.
            AndroidUtils.showToast(context!!, "敬请期待")
        }
        view!!.findViewById<TextView>(R.id.aboutUs).setOnClickListener { appActivity?.startFragment(AboutFragment::class) }
    }
}
