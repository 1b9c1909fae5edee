/*
 * Routes link loads in a game web page: any URL containing "CouponsPay" starts a payment, with the
 * order ids taken from its list parameter, stored in the activity-scoped TradePresenter and also
 * handed to PayFragment as arguments, while every other URL goes to the base WebFragment handler.
 * It also inflates a share menu whose item opens a recommend dialog with a link passed through
 * appendToken and a decoded app logo.
 */
package cn.talnotix.renrenli.game

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.WebFragment
import cn.talnotix.renrenli.entities.PayRequest
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.appendToken
import cn.talnotix.renrenli.extend.decodeResource
import cn.talnotix.renrenli.presenter.TradePresenter
import cn.talnotix.renrenli.trade.PayFragment

import com.tencent.smtt.sdk.WebView

class GameWebFragment: WebFragment() {


    /**
     * Returns true on both branches, so the base handler's own return value is not passed on to
     * the caller.
     */
    override fun handleUrlLoading(webView: WebView?, url: String?): Boolean {
        if (null != url && url.contains("CouponsPay")) {
            // The lookbehind keeps only the text after "list=" up to the next "&" or the end,
            // e.g. "?list=7,9&t=1" gives "7,9".
            val ids = Regex("(?<=list=)[^&]*").findAll(url).iterator().next().value

            // Bound to the activity rather than this fragment, so other fragments of the same
            // activity get this presenter instance and see the request.
            val model = ViewModelProviders.of(activity).get(TradePresenter::class.java)
            model.payRequestData.value = PayRequest(orders = ids)

            val args = Bundle()
            args.putBoolean("isGame", true)
            // PayFragment builds its request from these args in its own activity.
            args.putString("orders", ids)
            appActivity?.startFragment(PayFragment::class, bundle = args)
        } else {
            super.handleUrlLoading(webView, url)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_share, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (null != item && R.id.goods_share == item.itemId) {
            val gameShared = Bundle()
            gameShared.putBoolean("isGameShare", true)
            appActivity?.let {
                AndroidUtils.showRecommendDialog(it, "重磅福利！省兜兜红包天天送~", "品质好货 轻松赚钱", appendToken(context, "https://eshop.example/Event/Xxxshare"), decodeResource(context, R.drawable.app_logo, 80, 80), gameShared)
            }
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
