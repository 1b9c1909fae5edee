/*
 * Wraps the WeChat Open SDK for login, webpage sharing and payment, all of which go through the
 * shared wxApi that init or initWithoutAppId must set before any send. requestOpenId exchanges an
 * authorization code for an openid through WeChatTokenApi and hands it to a callback. Sharing
 * builds the message and thumbnail on a worker thread, then posts the request to a Handler that
 * calls sendReq.
 */
package cn.talnotix.renrenli.wxapi

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.TypedValue
import cn.talnotix.renrenli.extend.AndroidUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import org.json.JSONObject
import unnamed.HttpCall
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.StringConverterFactory
import unnamed.TokenStore

object WeChatHelper {
    val appId = "YOUR_WECHAT_APP_ID"
    private const val appSecret = "YOUR_WECHAT_APP_SECRET"

    /**
     * Because this is lateinit, any send made before init or initWithoutAppId throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wxApi: IWXAPI
    /**
     * Scene of the latest shareWebpage request, written from its worker thread; every share
     * overwrites it.
     */
    var shareScene = 0
    private const val state = "rrlcustomerInWechat"

    /** Host of WeChat's token exchange (ends with a slash); a setting, like AppUtils.BASE_URL. */
    var TOKEN_BASE_URL = "https://api.weixin.qq.com/"

    fun init(cxt: Context) {
        wxApi = WXAPIFactory.createWXAPI(cxt, appId, false)
        wxApi.registerApp(appId)
    }

    fun initWithoutAppId(context: Context) {
        wxApi = WXAPIFactory.createWXAPI(context, null)
        wxApi.registerApp(appId)
    }

    fun shareWebpage(
        context: Context, cover: Bitmap?, target: String, title: String, desc: String, type: Int,
        bundle: Bundle?
    ) {

        // The Handler is created on the calling thread, so ShareMessageHandler and sendReq run on
        // that thread's Looper while the building work stays off it; the caller's thread must have
        // a Looper.
        val handler = Handler(ShareMessageHandler())
        thread(start = true) {
            val isGameShare = bundle?.getBoolean("isGameShare", false) ?: false
            TokenStore.setGameShare(context, isGameShare)

            val webpage = WXWebpageObject()
            webpage.webpageUrl = target
            val msg = WXMediaMessage(webpage)
            msg.title = title
            msg.description = desc
            if (cover != null) {
                msg.thumbData = createThumbData(context, cover)
            }
            val req = SendMessageToWX.Req()
            req.message = msg
            // A type of 0 picks a chat session and 1 picks the Timeline.
            req.scene = when (type) {
                0 -> SendMessageToWX.Req.WXSceneSession
                1 -> SendMessageToWX.Req.WXSceneTimeline
                else -> SendMessageToWX.Req.WXSceneFavorite //其余为收藏
            }
            shareScene = req.scene
            val message = Message.obtain(handler)
            message.obj = req
            handler.sendMessage(message)
        }
    }

    fun requestOpenId(context: Context, code: String, action: (String) -> Unit) {

        // A new Retrofit instance is built on every call, and the body stays a raw String that
        // WeChatAuthCallback parses.
        retrofit2.Retrofit.Builder()
            .baseUrl(TOKEN_BASE_URL)
            .addConverterFactory(StringConverterFactory)
            .build()
            .create(WeChatTokenApi::class.java)
            .getAccessToken(
                mapOf(
                    "appid" to appId,
                    "secret" to appSecret,
                    "code" to code,
                    "grant_type" to "authorization_code"
                )
            )
            .enqueue(WeChatAuthCallback(context, action))
    }

    class WeChatAuthCallback(private val context: Context, val action: (String) -> Unit) : HttpCallback<String> {
        override fun onResponse(call: HttpCall<String>?, response: HttpResponse<String>?) {
            // Success requires an openid key in the JSON body; a body without one and a transport
            // failure both end in the same toast, and action is not called.
            val loginRespJson = JSONObject(response?.body())
            if (loginRespJson.has("openid")) {
                val openId = loginRespJson.getString("openid")
                action(openId)
            } else {
                AndroidUtils.showToast(context, "获取授权信息失败")
            }
        }

        override fun onFailure(call: HttpCall<String>?, t: Throwable?) {
            AndroidUtils.showToast(context, "获取授权信息失败")
        }
    }

    class ShareMessageHandler : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            val req = msg?.obj as SendMessageToWX.Req
            wxApi.sendReq(req)
            return true
        }

    }


    /**
     * Every field is read with getString, so a missing key throws JSONException before sendReq and
     * nothing is sent; the built request is returned to the caller.
     */
    fun sendPay(value: String): PayReq {
        val data = JSONObject(value)
        val req = PayReq()
        req.appId = data.getString("appid")
        req.partnerId = data.getString("partnerid")
        req.prepayId = data.getString("prepayid")
        req.nonceStr = data.getString("noncestr")
        req.timeStamp = data.getString("timestamp")
        req.packageValue = data.getString("package")
        req.sign = data.getString("sign")
        wxApi.sendReq(req)
        return req
    }

    /**
     * Scales to 80x60 dp whatever the source aspect ratio; at density 2.0 that is 160x120 px,
     * truncated by toInt.
     */
    fun createThumbData(context: Context, sourceBitmap: Bitmap): ByteArray {
        //Get the desired width in pixels.
        val newWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 80f, context.resources.displayMetrics
        ).toInt()

        //Get the desired height in pixels.
        val newHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 60f, context.resources.displayMetrics
        ).toInt()

        val scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true)

        //The desired KiloBytes
        return compressToLimit(scaledBitmap, 30)

    }

    /**
     * Tries lossless PNG first, and while the result is too large re-encodes as JPEG from quality
     * 100 down by 10 per pass. Size is compared in whole KB by integer division, so with maxSize
     * 30 a 31743-byte result (30 KB) is accepted and a 31744-byte one (31 KB) is not.
     */
    fun compressToLimit(image: Bitmap, maxSize: Int): ByteArray {
        val bos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, 100, bos)
        var quality = 100
        while (bos.toByteArray().size / 1024 > maxSize) {
            bos.reset() // Reset the ByteArrayOutputStream.
            image.compress(Bitmap.CompressFormat.JPEG, quality, bos)
            quality -= 10
        }
        return bos.toByteArray()
    }

    fun requestLogin() {
        val req = SendAuth.Req()
        // Requests the user-info scope and sends the fixed state constant with the request.
        req.scope = "snsapi_userinfo"
        req.state = state
        wxApi.sendReq(req)
    }
}
