/*
 * Shows a wallet summary built from an Account. On resume, when a token is stored, it fetches a
 * fresh account and the first page of income records through UserPresenter, reading each reply
 * from its "data" JSON field. The account reply rebinds every amount, and the records reply
 * refills the EarningsAdapter. It then starts a Handler loop that rotates those records every 2000
 * ms until onPause stops it. A first-run overlay is added to the window at most once per instance,
 * while the platform-data view adds a new panel on each tap.
 */
package cn.talnotix.renrenli.wallet

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Paint
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.StatusBarHelper
import cn.talnotix.renrenli.entities.Account
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.extend.NumberFormats
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter

import unnamed.TokenStore

import kotlinx.android.synthetic.main.fragment_wallet_layout.*

import org.json.JSONObject

class WalletFragment : AppFragment() {
    /**
     * Non-null from the first startRefreshing call until stopRefreshing sets it back to null.
     */
    var refreshHandler: Handler? = null
        private set

    /**
     * Starts as a default Account and is replaced when a fetch parses. Click listeners read it
     * when tapped, so they see the latest value.
     */
    var account = Account()

    /**
     * Set to true once this instance has added the first-run overlay.
     */
    private var overlayAdded = false

    /**
     * Builds the label, an optional newline and the formatted amount, then colors and enlarges
     * only the amount. For example, breakLine false keeps the number on the label's line, shown at
     * 1.2 times size in the gold color.
     */
    fun setAmountText(resId: Int, amount: Double, textView: TextView, breakLine: Boolean = true) {
        val sb = SpannableStringBuilder(getString(resId))
        if (breakLine) {
            sb.append("\n")
        }
        // start marks where the amount begins, so both spans cover just the number and not the
        // label.
        val start = sb.length
        sb.append(NumberFormats.formatDecimal(amount))
        val color = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAppGoldStrong))
        sb.setSpan(color, start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val sizeSpan = RelativeSizeSpan(1.2f)
        sb.setSpan(sizeSpan, start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = sb
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wallet_layout
    }

    fun bindAccountData() {
        walletCoindetail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // The value handed on is the same two-field sum shown below as the coin value.
                bundle.putDouble("wallet", account.plateToReturnMoney + account.exPlateToReturnMoney)
                // Logged out, the login screen opens instead.
                if (AppUtils.requireLogin(context)) appActivity?.let { it.startFragment(CoinFragment::class, bundle = bundle) }
            }
        })
        // The balance is the sum of four fields, for example 10 + 5 + 2 + 1 = 18 before
        // formatting.
        val money = account.rMoney + account.xMoney + account.yMoney + account.yMoneyFrz
        walletMoney.text = NumberFormats.formatDecimal(money)

        val coin = account.plateToReturnMoney + account.exPlateToReturnMoney
        setAmountText(R.string.wallet_coin_value, coin, walletCoinValue, false)

        val gold = account.hMoney
        setAmountText(R.string.wallet_gold_value, gold, walletGold, false)

        // The points view is made visible only for a positive count.
        if (0 < account.point) {
            walletPoint.visibility = View.VISIBLE
            setAmountText(R.string.wallet_point_value,  account.point.toDouble(), walletPoint, false)
        }

        AppUtils.loadImageRes(R.drawable.wallet_logo, walletLogo)

        val total = account.totalTrans
        setAmountText(R.string.total_plat_weight, total, walletPlatTotal)

        val prize = account.totalReturn
        setAmountText(R.string.total_prize, prize, walletPrizeTotal)

        // With a total weight of zero, 0.0 is shown instead of returnAveWeight.
        if (0L == account.totalWeight) {
            setAmountText(R.string.wallet_per_weight, 0.0, walletPerWeight)
        } else {
            val perWeight = account.returnAveWeight
            setAmountText(R.string.wallet_per_weight, perWeight, walletPerWeight)
        }

        val weight = account.totalWeight.toDouble()
        setAmountText(R.string.total_login_weight, weight, walletTotalWeight)

        val myWeight = account.plateToReturnWeight
        setAmountText(R.string.wallet_my_weight, myWeight.toDouble(), walletMyWeight)

        // Runs on every bind, but showOverlay adds the overlay only once.
        showOverlay()
    }

    fun startRefreshing() {
        if (refreshHandler == null) {
            // Handler(Callback) binds to the Looper of the thread that first calls
            // startRefreshing.
            refreshHandler = Handler(Handler.Callback { msg ->
                val recycler = walletIncome
                // Relies on onViewCreated having set an EarningsAdapter first.
                val adapter = recycler.adapter as EarningsAdapter
                adapter.rotateRecords()

                // Each handled message posts the next one, so rotation repeats every 2000 ms until
                // message 1 is removed.
                refreshHandler?.sendEmptyMessageDelayed(1, 2000)

                // Returning true marks the message as handled.
                true
            })
        }

        // This posts the first message of the chain; the callback keeps it going.
        refreshHandler?.sendEmptyMessageDelayed(1, 2000)
    }

    fun stopRefreshing() {
        // Removing the pending what=1 messages breaks the repost chain. Clearing the field makes
        // the next startRefreshing build a new handler.
        refreshHandler?.removeMessages(1)
        refreshHandler = null
    }

    fun showOverlay() {
        // The flag is saved only when Continue is tapped; until then overlayAdded keeps later binds
        // from adding another overlay.
        if (!TokenStore.isOverlayShown(context) && !overlayAdded) {
            overlayAdded = true
            val inflater = appActivity?.layoutInflater
            val overlay = inflater?.inflate(R.layout.layout_overlay_wallet, null)
            val button = overlay?.findViewById<View>(R.id.overlayContinue)
            val wm:WindowManager? = appActivity?.windowManager

            // The overlay is a sub-panel window that dims whatever lies behind it by half.
            val param = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)
            param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            param.dimAmount = 0.5f
            param.format = PixelFormat.RGBA_8888

            wm?.addView(overlay, param)

            button?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    wm?.removeViewImmediate(overlay)

                    TokenStore.setOverlayShown(context)
                }
            })
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.let { StatusBarHelper.setStatusBarColor(it,  ContextCompat.getColor(context, R.color.colorAppGoldStrong)) }
        // onResume fetches the same UserPresenter from this fragment's ViewModel store and
        // attaches it again.
        ViewModelProviders.of(this).get(UserPresenter::class.java).attach(context)

        val tv = walletWatch
        val tp = tv.paint
        tp.flags = Paint.UNDERLINE_TEXT_FLAG

        walletWatch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtils.requireLogin(context)) {
                    val bundle = Bundle()
                    // The current account is passed to MyWalletFragment as a Parcelable.
                    bundle.putParcelable("account", account)
                    appActivity?.let { it.startFragment(MyWalletFragment::class, bundle = bundle) }
                }
            }
        })

        walletCoindetail.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                appActivity?.let { AppUtils.requireLogin(it) }
            }
        })

        // The adapter must be in place before bindAccountData and before any refresh callback
        // casts it to EarningsAdapter.
        walletIncome.layoutManager = LinearLayoutManager(context)
        walletIncome.adapter = EarningsAdapter()
        walletIncome.isNestedScrollingEnabled = false

        // The default account is bound first, so every amount has text before any fetch returns.
        bindAccountData()

        walletApply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppUtils.requireLogin(context)) {
                    appActivity?.let { it.startFragment(CashDetailFragment::class) }
                }
            }
        })

        // Each tap inflates and adds a new dimmed panel, and that panel's Continue button removes
        // it.
        walletPlatData.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val inflater = LayoutInflater.from(context)
                val overView = inflater.inflate(R.layout.layout_overlay_daydeal, null)
                val button = overView.findViewById<View>(R.id.dayDealContinue)
                val wm = appActivity?.windowManager
                val param = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
                param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                param.format = PixelFormat.RGBA_8888
                param.dimAmount = 0.5f
                wm?.addView(overView, param)
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        wm?.removeViewImmediate(overView)
                    }
                })
            }
        })
    }

    override fun onPause() {
        super.onPause()

        // Stopping here keeps rotation from running while the fragment is paused; onResume starts
        // it again after records arrive.
        stopRefreshing()
    }

    override fun onResume() {
        super.onResume()

        // Fetches account detail and income records only when a stored token exists.
        if ("" != TokenStore.getToken(context)) {
            val presenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
            presenter.attach(context)
            presenter.fetchAccount({ event  ->
                try {
                    // Expects a JSON object whose "data" field holds the account; getString hands
                    // that field to JsonMapper as text.
                    val content = JSONObject(event.content)
                    val data = content.getString("data")
                    account = JsonMapper.parse(data, Account::class.java)
                } catch (ex:Exception) {
                    // keep the previous account when the response cannot be parsed
                }

                // This runs even when parsing failed, so the previous account is bound again.
                bindAccountData()
            })
            // Only page 1 of the income records is requested.
            presenter.getPagedIncomeRecords(1, { event -> var records:List<BalanceRecord>
                try {
                    val content = JSONObject(event.content)
                    val data = content.getString("data")
                    records = JsonMapper.parseList(data, BalanceRecord::class.java)
                } catch (ex:Exception) {
                    ex.printStackTrace()
                    // After a failed parse the list is cleared and left empty rather than keeping
                    // old rows.
                    records = emptyList<BalanceRecord>()
                }

                val recycler = walletIncome
                val adapter = recycler.adapter as EarningsAdapter
                adapter.clearItems()
                adapter.addItems(records)

                // Rotation starts only once records have been loaded into the adapter.
                startRefreshing()
            })
        }
    }
}
