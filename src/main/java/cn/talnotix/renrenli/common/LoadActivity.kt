package cn.talnotix.renrenli.common

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.WindowManager
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import com.tencent.smtt.sdk.WebView

/**
 * Full-screen host whose first content is LoadingFragment.
 */
class LoadActivity : AppActivity() {
    override fun initData(extra: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        showFragment(LoadingFragment::class)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hide the toolbar and go back in the web view. During the splash there is no web
            // view yet.
            if (findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
                findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                findViewById<WebView>(R.id.webView).goBack()
                // The back key is consumed here only when the web view went back
                return true
            }
        }
        // Other keys, and back with no web page to go back to, get the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Back at the shop's first page leaves the app: popping the web shop would show the splash, which opens the
     * shop again.
     */
    override fun onBackPressed() {
        if (!AppUtils.backPressHandledIn(supportFragmentManager)) supportFinishAfterTransition()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu must contain R.id.reload, otherwise findItem returns null and this line throws.
        menu.findItem(R.id.reload).isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }
}
