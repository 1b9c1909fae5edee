package cn.talnotix.renrenli.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.LinearLayout
import android.widget.Toast

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.service.UpdateChecker
import cn.talnotix.renrenli.trade.PayFragment

import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

import java.net.URLDecoder

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import unnamed.CryptoUtils
import unnamed.QueryParser
import unnamed.TokenStore

open class WebFragment : AppFragment(), LoginAware {
    private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")
    val fileChooserRequestCode = 100
    private val fileRequestCode = 2
    private var filePathCallback: ValueCallback<Uri>? = null
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private var currentUrl: String? = ""
    private var redirectUrl: String? = ""
    private var fallbackUrl: String? = ""
    private val payReceiver = MyBroadcastReceiver()

    private fun loadCurrentUrl() {
        val webView = x()?.findViewById<WebView>(R.id.webView)
        webView?.a(currentUrl)
    }

    override fun a(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val myFilter = IntentFilter().apply {
            addAction("pay_succeed")
        }
        l().registerReceiver(payReceiver, myFilter)
        return super.a(inflater, container, savedInstanceState)
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            TODO("not implemented")
        }
    }


    override fun a() {
        val itemLayout = x()?.findViewById<LinearLayout>(R.id.rootView)
        itemLayout?.removeView(x()?.findViewById<WebView>(R.id.webView))
        val webView = x()?.findViewById<WebView>(R.id.webView)
        webView?.a()
        super.a()
    }


    override fun a(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == fileChooserRequestCode) {
                if (fileChooserCallback == null) return
                val results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                fileChooserCallback?.onReceiveValue(results)
                fileChooserCallback = null
            }
        } else {
            if (requestCode == fileRequestCode) {
                if (filePathCallback == null) return
                val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
                filePathCallback?.onReceiveValue(result)
                filePathCallback = null
            } else {
                Toast.makeText(k(), "Failed to Upload Image", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun a(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.common_web, menu)
    }

    open fun onPageReady(webView: WebView?) {
    }

    fun shareRecommendation(title: String, recomend: String, url: String, pic_id: Long) {
        val pic = AppUtils.getPictureUrl(pic_id)
        AndroidUtils.showDialogWithCover(k()!!, title, recomend, url, pic)
    }

    override fun a(item: MenuItem?): Boolean {
        return if (item != null && R.id.M_ID_REFRESH == item.itemId) {
            loadCurrentUrl()
            true
        } else super.a(item)
    }

    companion object {
        var thirdPartyGame: Boolean = false
        var lastUrl: String = ""
        var lastRedirect: String = ""
        var lastSource: String = ""

    }

    // Handles the app's special URLs; any other URL is loaded in the web view.
    open fun handleUrlLoading(view: WebView?, url: String?): Boolean {
        Log.e("url", url)
        val map = QueryParser.parse(URLDecoder.decode(url, "UTF-8"))
        var s1 = "";
        map.keys.forEach {
            s1 += "key:$it" + ",Value:" + (map[it]) + ";"
        }
        if (url != null && url.contains("payway")) {
            val cash = map["cash"].toString()
            val list = map["list"].toString()
            val wallet = map["wallet"].toString()
            val jd = map["jd"].toString()
            val transType = map["type"].toString()
            val bundle = Bundle()
            bundle.putString("orders", list)
            bundle.putDouble("money", cash.toDouble())
            bundle.putDouble("balance", wallet.toDouble())
            bundle.putDouble("gold", jd.toDouble())
            bundle.putString("transType", transType)
            val ctx = getAppActivity()
            if (ctx != null) {
                ctx.startFragment(PayFragment::class, bundle = bundle)
            }
        } else if (url != null && url.contains("CouponsPay")) {
            val cash = map["cash"].toString()
            val list = map["list"].toString()
            val transType = map["type"].toString()
            val bundle = Bundle()
            bundle.putBoolean("isGame", true)
            bundle.putString("orders", list)
            bundle.putDouble("money", cash.toDouble())
            bundle.putString("transType", transType)
            val ctx = getAppActivity()
            if (ctx != null) {
                ctx.startFragment(PayFragment::class, bundle = bundle)
            }
        } else if (url != null && url.contains("SharingGuide")) {
            val recommendContent = map["recommend"].toString()
            val recommendTitle = map["title"].toString()
            val recommendPic = map["pic_id"].toString()
            val recommendUrl = url.substringAfter("redirect=");
            shareRecommendation(recommendTitle, recommendContent, recommendUrl, recommendPic.toLong())
        } else if (url != null && url.contains("Device/LoginInfo?")) {
            val token = map["token"].toString()
            val redirectDecode = URLDecoder.decode(map["redirect"].toString())
            if (redirectDecode.indexOf("http") == 0) {
                currentUrl = redirectDecode
            } else
                currentUrl = "https://store.example" + redirectDecode
            loadCurrentUrl()
            val deviceId = AndroidUtils.getDeviceId(k()!!);
            val info = "token=$token&deviceId=$deviceId"

            try {
                val encrypt = CryptoUtils.encrypt(info, "ENCRYPTION_KEY")

                val jsonMediaType = MediaType.parse("application/json")
                val info = JSONObject()
                info.put("DeviceInfo", encrypt)
                val body = RequestBody.create(jsonMediaType, info.toString())
                val thread = Thread(PayRequestTask(body))
                thread.start()
            } catch (e: Exception) {
                Log.e("d", e.toString())
            }
        } else if (url != null && url.contains("Device/Dialing?")) {
            val tel = map["tel"].toString()
            AndroidUtils.dialPhone(k()!!, "" + tel)
        } else if (url != null && url.contains("alipays://platformapi")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            a(intent)
        } else if (url != null && url.contains("ThirdPartyGames?")) {
            thirdPartyGame = true
            redirectUrl = map["redirect"].toString()
            x()!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.VISIBLE)
            currentUrl = url;
            loadCurrentUrl()
        } else if (url != null && url.contains("www.1n") || url != null && url.contains("about:blank")) {
            x()!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.VISIBLE)
            currentUrl = url
            loadCurrentUrl()
        } else {
            x()!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.GONE)
            currentUrl = url
            loadCurrentUrl()
        }
        return true

    }
    override fun a_() {
        super.a_()
        x()!!.findViewById<WebView>(R.id.webView).d()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_web
    }

    override fun b(bundle: Bundle?) {
        currentUrl = TokenStore.getSavedUrl(l())
        if (bundle != null) {
            bundle.putString("url", TokenStore.getSavedUrl(l()))
        }
        super.b(bundle)
    }

    override fun initView(bundle: Bundle?) {
        d(true)
        val toolbar = x()!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setVisibility(View.GONE)
        if (i().getBoolean("hasToolbar", true)) {
            getAppActivity()?.setToolbarTitle("加载中...")
        } else {
            val toolbar = x()!!.findViewById<Toolbar>(R.id.toolbar)
            toolbar.setVisibility(View.GONE)
        }

        val webView = x()!!.findViewById<WebView>(R.id.webView)
        // 获取WebSettings对象
        val webSettings = webView.getSettings()
        webSettings.f(true)
        webSettings.c(true)
        webSettings.i(true)
        webSettings.a(false)
        webSettings.e(true)
        webSettings.d(true)
        webSettings.a(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.h(true)
        val maxSize: Long = 1024L * 8 * 1024
        webSettings.a(maxSize)
        val cacheDirPath = k()!!.applicationContext.cacheDir.absolutePath
        webSettings.a(cacheDirPath)
        webSettings.b(true)
        webSettings.g(true)

        val webView1 = x()!!.findViewById<WebView>(R.id.webView)
        webView1.setWebViewClient(FragmentWebViewClient())

        val chromeClient = createChromeClient()
        if (chromeClient != null) {
            val webView2 = x()!!.findViewById<WebView>(R.id.webView)
            webView2.setWebChromeClient(chromeClient)
        }
        if (bundle != null && bundle!!.getString("url") != null) {
            currentUrl = bundle!!.getString("url")
        } else {
            currentUrl = i()!!.getString("url")
        }
        loadCurrentUrl()
        UpdateChecker.checkUpdate(getAppActivity()!!)
    }


    //创建 Html5端加载回调处理类
    open fun createChromeClient(): com.tencent.smtt.sdk.l? {
        return object : com.tencent.smtt.sdk.l() {
            // 收到Html5的标题
            override fun a(view: WebView?, title: String?) {
                val activity = getAppActivity()
                if (activity != null) {
                    activity.supportActionBar?.a(title)
                }
            }

            override fun a(webView: WebView?, filePathCallback: com.tencent.smtt.sdk.k<Array<Uri>>?, fileChooserParams: com.tencent.smtt.sdk.l.a?): Boolean {
                // Callback already is available, cancel it.
                if (this@WebFragment.fileChooserCallback != null) {
                    this@WebFragment.fileChooserCallback?.onReceiveValue(null)
                    this@WebFragment.fileChooserCallback = null
                }
                this@WebFragment.fileChooserCallback = filePathCallback as ValueCallback<Array<Uri>>?
                val intent: Intent? = fileChooserParams?.a()
                try {
                    this@WebFragment.a(intent, fileChooserRequestCode)
                    return true
                } catch (e: ActivityNotFoundException) {
                    this@WebFragment.fileChooserCallback = null
                }
                return false
            }

        }
    }

    inner class FragmentWebViewClient : com.tencent.smtt.sdk.o() {

        override fun a(view: WebView?, url: String?): Boolean {
            return handleUrlLoading(view, url)

        }

        //页面开始加载
        override fun b(webView: WebView?, s: String?) {
            super.b(webView, s)
            if (s != null && s.contains("UserInfo?token=")) {
                val token_arr = s?.split("token=")
                TokenStore.saveToken(this@WebFragment.l(), token_arr?.get(1))
            }
        }

        //页面加载完成
        override fun c(webView: WebView?, s: String?) {
            super.c(webView, s)
            Log.e("p1    ", s)
            if (s != null && !s.contains("makesureorder/:goodsdetail") && !s.contains("mclient.alipay.com") && !s.contains("xianzhuan/Product/OrderBuy")) {
                TokenStore.saveUrl(this@WebFragment.l(), s.toString())
            }
            onPageReady(webView)
        }

    }

    // Goes back inside the web view; returns false when there is nothing to go back to.
    override fun isLoggedIn(): Boolean {
        return if (redirectUrl != "") {
            x()!!.findViewById<WebView>(R.id.webView).a(redirectUrl)
            redirectUrl = ""
            x()!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.GONE)
            true
        } else if (x()!!.findViewById<WebView>(R.id.webView).b()) {
            x()!!.findViewById<WebView>(R.id.webView).c()
            true
        } else false
    }

    override fun g() {
        l().unregisterReceiver(payReceiver)
        super.g()
    }

    override fun y() {
        super.y()
        x()!!.findViewById<WebView>(R.id.webView).e()

        if (lastUrl != "") {
            val url = lastUrl
            lastUrl = ""
            x()!!.findViewById<WebView>(R.id.webView).a(url)
        }
    }


}
