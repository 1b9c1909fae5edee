/*
 * Registers the app with WeChat under WeChatHelper.appId each time this receiver gets a broadcast,
 * whatever its intent.
 */
package cn.talnotix.renrenli.wxapi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.WXAPIFactory

internal class AppRegister : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // 将应用注册到微信
        val api = WXAPIFactory.createWXAPI(context, null)
        api.registerApp(WeChatHelper.appId)
    }
}
