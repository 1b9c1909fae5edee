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
import unnamed.ViewIds

/**
 * Full-screen host whose first content is LoadingFragment.
 */
class LoadActivity : AppActivity() {
    override fun setupView(extra: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        showFragment(LoadingFragment::class)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Either value of sharedState leads to the same steps: hide the toolbar and call c()
            // on the web view.
            if (findViewById<WebView>(ViewIds.webView).b()) {
                if (WebFragment.sharedState.isSet()) {
                    findViewById<Toolbar>(ViewIds.toolbar).visibility = View.GONE
                    findViewById<WebView>(ViewIds.webView).c()
                } else {
                    findViewById<Toolbar>(ViewIds.toolbar).visibility = View.GONE
                    findViewById<WebView>(ViewIds.webView).c()
                }
            }
            // The back key is always consumed here
            return true
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu must contain R.id.reload, otherwise findItem returns null and this line throws.
        menu.findItem(R.id.reload).isVisible = false
        invalidateOptionsMenu()
        return super.onPrepareOptionsMenu(menu)
    }
}
