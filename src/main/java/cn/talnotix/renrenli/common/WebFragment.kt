/*
 * Shows a web page in a fragment and routes every link the page follows through handleUrlLoading.
 * That method either opens a native action (payment, sharing, dialing, another app) or loads the
 * URL itself through currentUrl and loadCurrentUrl. FragmentWebViewClient records the linking
 * page's host in linkHost just before that routing, and onPageStarted consumes it to decide
 * whether a UserInfo page may store its token. initData configures the web view and loads the
 * start URL. Finished pages are saved through TokenStore for state restore, and the shared lastUrl
 * queues a page for the next resume.
 */
package cn.talnotix.renrenli.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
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

open class WebFragment : AppFragment(), BackPressHandler {
    private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")
    /**
     * This is the request code for the file chooser on Lollipop and later; onActivityResult
     * matches it to return the picked files to fileChooserCallback.
     */
    val fileChooserRequestCode = 100
    /**
     * This is the request code for the pre-Lollipop upload path, paired with filePathCallback.
     */
    private val fileRequestCode = 2
    private var filePathCallback: ValueCallback<Uri>? = null
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * This is the URL that loadCurrentUrl loads; routing, initData and onSaveInstanceState all set
     * it.
     */
    private var currentUrl: String? = ""
    /**
     * It is set from a ThirdPartyGames link's redirect parameter. While it is non-empty,
     * handleBackPress loads it once instead of going back in history.
     */
    private var redirectUrl: String? = ""
    private var fallbackUrl: String? = ""
    /** Host of the page that asked for the URL now loading; only a shop page may lead to one that hands over the token. */
    private var linkHost: String? = null
    /**
     * It is registered for the pay_succeed action in onCreateView and unregistered in onDestroy.
     */
    private val payReceiver = MyBroadcastReceiver()

    /**
     * It does nothing while the fragment has no view, so a load asked for before onCreateView is
     * lost.
     */
    private fun loadCurrentUrl() {
        val webView = view?.findViewById<WebView>(R.id.webView)
        webView?.loadUrl(currentUrl)
    }

    /**
     * The receiver is registered on the host activity, so it stays registered across view
     * recreation until onDestroy removes it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val myFilter = IntentFilter().apply {
            addAction("pay_succeed")
        }
        activity.registerReceiver(payReceiver, myFilter)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Nothing is done on a pay broadcast.
        }
    }


    /**
     * The web view is detached from its parent layout before it is destroyed.
     */
    override fun onDestroyView() {
        val itemLayout = view?.findViewById<LinearLayout>(R.id.rootView)
        val webView = view?.findViewById<WebView>(R.id.webView)
        itemLayout?.removeView(webView)
        webView?.destroy()
        super.onDestroyView()
    }


    /**
     * The chooser path depends on platform level. From Lollipop on, parseResult turns the result
     * into a Uri array, or null on cancel. Before that, a single Uri is passed only when the
     * result is OK and carries data. Each callback is cleared after one delivery, so a later
     * chooser request starts fresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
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
                // On older platforms, any other request code reaching this fragment shows the
                // upload-failure toast.
                Toast.makeText(context, "Failed to Upload Image", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.common_web, menu)
    }

    open fun onPageReady(webView: WebView?) {
    }

    /**
     * pic_id is turned into a picture URL by AppUtils.getPictureUrl before the share dialog opens;
     * this needs an attached context.
     */
    fun shareRecommendation(title: String, recommendation: String, url: String, pic_id: Long) {
        val pic = AppUtils.getPictureUrl(pic_id)
        AndroidUtils.showDialogWithCover(context!!, title, recommendation, url, pic)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Refresh reloads currentUrl, so it fetches the last URL this fragment chose, not
        // necessarily the page now shown.
        return if (item != null && R.id.M_ID_REFRESH == item.itemId) {
            loadCurrentUrl()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * This state is shared by every WebFragment in the process. thirdPartyGame is set when a
     * ThirdPartyGames link is followed, and onResume consumes lastUrl once.
     */
    companion object {
        var thirdPartyGame: Boolean = false
        var lastUrl: String = ""
        var lastRedirect: String = ""
        var lastSource: String = ""
        var openId: String = ""
        /** The shop's own sites: only their pages may hand the app its login token. */
        val tokenHosts = listOf("shop.example", "store.example", "e-shop.example", "eshop.example", "mall.example")

    }

    // Handles the app's special URLs; any other URL is loaded in the web view.
    open fun handleUrlLoading(view: WebView?, url: String?): Boolean {
        Log.e("url", url)
        // The whole URL is decoded before parsing, so every parameter is read from the decoded
        // form.
        val map = QueryParser.parse(URLDecoder.decode(url, "UTF-8"))
        var s1 = "";
        map.keys.forEach {
            s1 += "key:$it" + ",Value:" + (map[it]) + ";"
        }
        // Branches are tested in order by substring anywhere in the URL, and the first match wins.
        // For example, a URL containing both payway and CouponsPay goes to the payway branch.
        if (url != null && url.contains("payway")) {
            // A missing cash, wallet or jd defaults to 0. An absent list or type is passed on as
            // the text null, because toString on a null map value gives that.
            val cash = map["cash"]?.toString() ?: "0"
            val list = map["list"].toString()
            val wallet = map["wallet"]?.toString() ?: "0"
            val jd = map["jd"]?.toString() ?: "0"
            val transType = map["type"].toString()
            val bundle = Bundle()
            bundle.putString("orders", list)
            bundle.putDouble("money", cash.toDouble())
            bundle.putDouble("balance", wallet.toDouble())
            bundle.putDouble("gold", jd.toDouble())
            bundle.putString("transType", transType)
            // No payment screen opens if the fragment is not attached to an AppActivity.
            val ctx = appActivity
            if (ctx != null) {
                ctx.startFragment(PayFragment::class, bundle = bundle)
            }
        } else if (url != null && url.contains("CouponsPay")) {
            // This branch works like payway, but it is marked isGame and carries no wallet or jd
            // amounts.
            val cash = map["cash"]?.toString() ?: "0"
            val list = map["list"].toString()
            val transType = map["type"].toString()
            val bundle = Bundle()
            bundle.putBoolean("isGame", true)
            bundle.putString("orders", list)
            bundle.putDouble("money", cash.toDouble())
            bundle.putString("transType", transType)
            val ctx = appActivity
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
            val deviceId = AndroidUtils.getDeviceId(context!!);
            // The token and device ID are joined as a query string, encrypted, and wrapped as the
            // DeviceInfo field of a JSON object. PayRequestTask then posts it on a new thread, so
            // the UI thread never waits on the network; any failure before the thread starts is
            // only logged.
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
            // dialPhone receives the tel parameter, or the text null when it is missing.
            val tel = map["tel"].toString()
            AndroidUtils.dialPhone(context!!, "" + tel)
        } else if (url != null && url.contains("alipays://platformapi")) {
            // Links with this scheme are handed to whichever installed app answers ACTION_VIEW for
            // them.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } else if (url != null && url.contains("ThirdPartyGames?")) {
            // Only this branch sets thirdPartyGame and redirectUrl. The toolbar is shown while the
            // game page loads, and handleBackPress later returns to redirectUrl.
            thirdPartyGame = true
            redirectUrl = map["redirect"]?.toString() ?: ""
            this.view!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.VISIBLE)
            currentUrl = url;
            loadCurrentUrl()
        } else if (url != null && url.contains("www.1n") || url != null && url.contains("about:blank")) {
            this.view!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.VISIBLE)
            currentUrl = url
            loadCurrentUrl()
        } else {
            // Every other URL hides the toolbar and loads in place.
            this.view!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.GONE)
            currentUrl = url
            loadCurrentUrl()
        }
        // The method always returns true, so the web view never follows a link by itself; every
        // load goes through loadCurrentUrl or opens another screen.
        return true

    }
    override fun onPause() {
        super.onPause()
        // The web view is paused with the fragment, and onResume resumes it.
        view!!.findViewById<WebView>(R.id.webView).onPause()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_web
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // This saves the last URL that onPageFinished stored, not currentUrl, and copies it into
        // currentUrl as well. initData prefers this saved url over the url argument.
        currentUrl = TokenStore.getSavedUrl(activity)
        bundle.putString("url", TokenStore.getSavedUrl(activity))
        super.onSaveInstanceState(bundle)
    }

    override fun initData(bundle: Bundle?) {
        // The toolbar starts hidden in both branches. With hasToolbar (default true), the
        // activity's title is set to a loading text instead, and onReceivedTitle later replaces it
        // with the page title.
        setHasOptionsMenu(true)
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setVisibility(View.GONE)
        if (arguments.getBoolean("hasToolbar", true)) {
            appActivity?.initToolbar("加载中...")
        } else {
            toolbar.setVisibility(View.GONE)
        }

        val webView = view!!.findViewById<WebView>(R.id.webView)
        // 获取WebSettings对象
        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)
        webSettings.setAllowContentAccess(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setSupportZoom(false)
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.setDomStorageEnabled(true)
        // This allows 1024 × 8 × 1024 = 8,388,608 bytes (8 MB) of app cache, kept in the app's
        // cache directory.
        val maxSize: Long = 1024L * 8 * 1024
        webSettings.setAppCacheMaxSize(maxSize)
        val cacheDirPath = context!!.applicationContext.cacheDir.absolutePath
        webSettings.setAppCachePath(cacheDirPath)
        webSettings.setAllowFileAccess(true)
        webSettings.setAppCacheEnabled(true)

        webView.setWebViewClient(FragmentWebViewClient())

        // A subclass may return null from createChromeClient to keep the web view's default chrome
        // client.
        val chromeClient = createChromeClient()
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient)
        }
        // The URL saved by onSaveInstanceState wins; otherwise the url argument is used, and it
        // must be present.
        if (bundle != null && bundle.getString("url") != null) {
            currentUrl = bundle.getString("url")
        } else {
            currentUrl = arguments!!.getString("url")
        }
        loadCurrentUrl()
        // An update check runs every time the page is set up, and it needs an attached
        // AppActivity.
        UpdateChecker.checkUpdate(appActivity!!)
    }


    //创建 Html5端加载回调处理类
    open fun createChromeClient(): com.tencent.smtt.sdk.WebChromeClient? {
        return object : com.tencent.smtt.sdk.WebChromeClient() {
            // 收到Html5的标题
            override fun onReceivedTitle(view: WebView?, title: String?) {
                val activity = appActivity
                if (activity != null) {
                    activity.supportActionBar?.setTitle(title)
                }
            }

            /**
             * Only one chooser may be pending, so an earlier callback is answered with null to end
             * its request. If no app can pick a file, the callback is dropped and false tells the
             * web view the chooser was not shown.
             */
            override fun onShowFileChooser(webView: WebView?, filePathCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?, fileChooserParams: com.tencent.smtt.sdk.WebChromeClient.FileChooserParams?): Boolean {
                // Callback already is available, cancel it.
                if (this@WebFragment.fileChooserCallback != null) {
                    this@WebFragment.fileChooserCallback?.onReceiveValue(null)
                    this@WebFragment.fileChooserCallback = null
                }
                this@WebFragment.fileChooserCallback = filePathCallback
                val intent: Intent? = fileChooserParams?.createIntent()
                try {
                    this@WebFragment.startActivityForResult(intent, fileChooserRequestCode)
                    return true
                } catch (e: ActivityNotFoundException) {
                    this@WebFragment.fileChooserCallback = null
                }
                return false
            }

        }
    }

    inner class FragmentWebViewClient : com.tencent.smtt.sdk.WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // linkHost ties the two overrides together: it is set here from the page holding the
            // link, and the next onPageStarted reads it and clears it.
            linkHost = view?.url?.let { Uri.parse(it).host }
            return handleUrlLoading(view, url)

        }

        //页面开始加载
        override fun onPageStarted(webView: WebView?, s: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, s, favicon)
            // fromShop is read and linkHost cleared before the check, so a host counts for one
            // page start only. A load that did not begin from a link (refresh, back, initData) has
            // no linkHost and saves no token.
            val fromShop = linkHost in tokenHosts
            linkHost = null
            if (s != null && s.contains("UserInfo?token=") && Uri.parse(s).host in tokenHosts && fromShop) {
                val token_arr = s.split("token=")
                TokenStore.saveToken(this@WebFragment.activity, token_arr.get(1).substringBefore("&"))
            }
        }

        //页面加载完成
        override fun onPageFinished(webView: WebView?, s: String?) {
            super.onPageFinished(webView, s)
            Log.e("p1    ", s)
            // Pages matching any of these three order or payment markers are not remembered; every
            // other finished page becomes the URL that onSaveInstanceState restores.
            if (s != null && !s.contains("makesureorder/:goodsdetail") && !s.contains("mclient.alipay.com") && !s.contains("xianzhuan/Product/OrderBuy")) {
                TokenStore.saveUrl(this@WebFragment.activity, s.toString())
            }
            onPageReady(webView)
        }

    }

    // Goes back inside the web view; returns false when there is nothing to go back to.
    override fun handleBackPress(): Boolean {
        // A pending redirectUrl takes precedence over history: it is loaded once, cleared, and the
        // toolbar is hidden again. Returning false leaves the back press to the caller.
        return if (redirectUrl != "") {
            view!!.findViewById<WebView>(R.id.webView).loadUrl(redirectUrl)
            redirectUrl = ""
            view!!.findViewById<Toolbar>(R.id.toolbar).setVisibility(View.GONE)
            true
        } else if (view!!.findViewById<WebView>(R.id.webView).canGoBack()) {
            view!!.findViewById<WebView>(R.id.webView).goBack()
            true
        } else false
    }

    override fun onDestroy() {
        activity.unregisterReceiver(payReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<WebView>(R.id.webView).onResume()

        // lastUrl is a one-shot request shared through the companion. It is cleared before
        // loading, so it opens only once, in whichever WebFragment resumes first.
        if (lastUrl != "") {
            val url = lastUrl
            lastUrl = ""
            view!!.findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }


}
