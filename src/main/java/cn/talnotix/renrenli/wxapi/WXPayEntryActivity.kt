/*
 * Receives WeChat pay results: initData and onNewIntent hand the intent to WeChatHelper.wxApi, and
 * onResp shows the outcome. A successful payment opens WebFragment on the store page before the
 * activity finishes.
 */
package cn.talnotix.renrenli.wxapi

import android.content.Intent
import android.os.Bundle
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.WebFragment
import cn.talnotix.renrenli.extend.AndroidUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : AppActivity(), IWXAPIEventHandler {

    override fun initData(savedInstanceState: Bundle?) {
        WeChatHelper.init(this)
        WeChatHelper.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatHelper.wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Null or non-pay responses return early and skip the finish at the end, so the activity
        // stays open for them.
        if (resp == null || resp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return
        }

        // errCode 0 is success and -1 is failure; any other code is reported as cancelled.
        if (resp.errCode == 0) {
            // 支付成功
            AndroidUtils.showWarningToast(this, "支付成功")

            // lastUrl is set before WebFragment is launched.
            WebFragment.lastUrl = "https://store.example/"
            startFragment(WebFragment::class)
        } else if (-1 == resp.errCode) {
            // 支付失败
            AndroidUtils.showToast(this, "支付失败")
        } else {
            // 支付取消
            AndroidUtils.showToast(this, "支付取消")
        }

        //结束当前Activity
        supportFinishAfterTransition()
    }
}
