/*
 * Entry screen offering two ways to log in, WeChat or phone number.
 */
package cn.talnotix.renrenli.my

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.wxapi.WeChatHelper
import cn.talnotix.renrenli.R

class PrevLoginFragment: AppFragment() {
    override fun getLayoutId() = R.layout.fragment_prev_login

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(R.string.title_prev_login)
        AppUtils.loadImageRes(R.drawable.img_prev_login, view?.findViewById(R.id.prevLoginBack))
        view!!.findViewById<ConstraintLayout>(R.id.prevLoginWechat).setOnClickListener {
            // WeChat login is requested and the activity then finishes at once, so this screen
            // does not wait for the login outcome.
            WeChatHelper.initWithoutAppId(context!!)
            WeChatHelper.requestLogin()
            appActivity?.supportFinishAfterTransition()
        }
        view!!.findViewById<ConstraintLayout>(R.id.prevLoginPhone).setOnClickListener {
            // The phone option opens LoginFragment and, unlike the WeChat option, keeps this
            // activity open.
            appActivity?.startFragment(LoginFragment::class)
        }
    }

}
