package cn.talnotix.renrenli.my

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.wxapi.WeChatHelper
import unnamed.R

class PrevLoginFragment: AppFragment() {
    override fun getLayoutId() = R.layout.fragment_prev_login

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(2131689512)
        AppUtils.loadImageRes(2131230815, view?.findViewById(R.id.prevLoginBack))
        view!!.findViewById<ConstraintLayout>(R.id.prevLoginWechat).setOnClickListener {
            // WeChat is initialised again on every tap, right before the login request.
            WeChatHelper.initWithoutAppId(context!!)
            WeChatHelper.requestLogin()
            // The activity closes right after the request is sent. Nothing in this fragment waits
            // for the login result.
            appActivity?.supportFinishAfterTransition()
        }
        view!!.findViewById<ConstraintLayout>(R.id.prevLoginPhone).setOnClickListener {
            appActivity?.startFragment(LoginFragment::class)
        }
    }

}
