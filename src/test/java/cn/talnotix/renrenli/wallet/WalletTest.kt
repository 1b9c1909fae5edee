/*
 * Tests the wallet tab and the screens it opens: account records, referrals, the withdrawal
 * overview and the withdrawal form. The top-level helpers call the Backend rule's WebApi directly
 * (api, register). login puts the app in a logged-in state by saving the token, user id and phone
 * in TokenStore. screen, texts and find start screens and read them. Each test seeds balances and
 * records through backend.state, then opens the wallet tab or a CashFragment screen and waits for
 * the answers to show. It then checks both the screen and what the server state records.
 */
package cn.talnotix.renrenli.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.home.answeredHome
import cn.talnotix.renrenli.my.LoginFragment
import cn.talnotix.renrenli.until
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.TokenStore
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** A request of the stand-in server's API, as the app sends it; the answer's envelope. */
internal fun Backend.api(path: String, vararg params: Pair<String, Any>): JSONObject {
    // channel is always appended and every value is URL-encoded. Unlike TradeKit's call, no token
    // is added and the whole envelope is returned, so callers read status or data themselves.
    val query = (params.toList() + ("channel" to "Android")).joinToString("&") { "${it.first}=${URLEncoder.encode("${it.second}", "UTF-8")}" }
    return JSONObject(URL(server.baseUrl() + "WebApi/$path?$query").readText())
}

/** Registers [phone] with [spreader] as invite code; the new user's token. */
internal fun Backend.register(phone: String, spreader: Any): String {
    api("AuthManager/SendSMS", "mobile" to phone)
    // The registration sends back the SMS code the server has just recorded for phone, and the
    // answer's data is the new token.
    return api("UserManager/ResgistWithSMS", "UserName" to phone, "SMSCode" to state.lastSmsCode(phone), "spreader" to spreader).getString("data")
}

/** Logs the app in as [phone]; the token. */
internal fun Backend.login(phone: String): String {
    val token = state.loginAs(phone)
    // Unlike TradeKit's login, the phone is saved too.
    TokenStore.saveToken(RuntimeEnvironment.getApplication(), token, state.userByPhone(phone).id.toString())
    TokenStore.savePhone(RuntimeEnvironment.getApplication(), phone)
    return token
}

/** The screen [fragment] in a new AppActivity, started as AppActivity.startFragment starts it. */
internal fun screen(fragment: Class<*>, bundle: Bundle? = null): AppActivity = Robolectric.buildActivity(AppActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AppActivity::class.java).putExtra("fragment", fragment).putExtra("argument", bundle)).setup().get()

/** The visible texts under [view], after laying the window out. */
internal fun texts(view: View): String {
    // Measuring and laying out the root at 720 by 640 before reading means rows bound since the
    // last frame are placed and counted.
    view.rootView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 640)
    }
    // Non-empty texts of the children are joined with a vertical bar, so a record row reads like
    // 今日|系统充值|+7.5. An invisible view and its subtree give nothing.
    fun all(v: View): String = if (v.visibility != View.VISIBLE) "" else when (v) {
        is ViewGroup -> (0 until v.childCount).map { all(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString("|")
        is TextView -> v.text.toString()
        else -> ""
    }
    return all(view)
}

internal fun texts(activity: Activity) = texts(activity.window.decorView)

/** The first fragment of [cls] shown in [activity] or inside its fragments. */
internal fun <T : Fragment> find(activity: FragmentActivity, cls: Class<T>, where: (T) -> Boolean = { true }): T {
    // Fragments are collected depth first, each followed by its child fragments, so fragments
    // nested in a pager are found too.
    fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
    // first throws if no fragment of cls passes where.
    return cls.cast(all(activity.supportFragmentManager.fragments).first { cls.isInstance(it) && where(cls.cast(it)) })
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule
    val backend = Backend()
    private val phone = "13800000001"

    private fun walletTab(): Activity {
        val home = backend.answeredHome()
        home.findViewById<View>(R.id.tabWallet).performClick()
        // Idling runs the tab switch's posted work before the test looks at the wallet views.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** The screen that [a] started, started as the app starts it. */
    private fun follow(a: Activity): AppActivity = Robolectric.buildActivity(AppActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()

    /**
     * The fragment class named by the next started intent is read, and that intent is consumed.
     */
    private fun nextScreen(a: Activity) = shadowOf(a).nextStartedActivity.getSerializableExtra("fragment")

    /**
     * The guide overlay is found by counting windows that hold an overlayContinue view.
     */
    private fun overlays() = WindowManagerGlobal.getInstance().windowViews.count { it.findViewById<View>(R.id.overlayContinue) != null }

    private fun addCard(token: String, number: String): Long {
        // An SMS is requested first so that lastSmsCode holds a code for binding the card. The
        // answer's data is the new card's id.
        backend.api("AuthManager/SendSMS", "mobile" to phone)
        return backend.api("UserManager/AddBankCard", "token" to token, "bank_en" to "ICBC", "card_no" to number,
                "card_holder" to "张三", "sms_code" to backend.state.lastSmsCode(phone)).getLong("data")
    }

    /** Taps apply, asks for an SMS code in the dialog and confirms it. */
    private fun applyWithCode(cash: Activity, amount: String) {
        backend.answered() // a code request still on its way is not sent again
        cash.findViewById<EditText>(R.id.cashAmount).setText(amount)
        tap(cash, R.id.cashApply)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // the code goes to the phone of the user's info, which the dialog loads first
        until { TokenStore.getPhone(cash) != "" }
        // The earlier code is kept so the wait below can tell when the dialog's request has
        // produced a new one.
        val before = backend.state.lastSmsCode(phone)
        dialog.findViewById<View>(R.id.get_code)!!.performClick()
        until { backend.state.lastSmsCode(phone) != before }
        dialog.findViewById<EditText>(R.id.phone_code)!!.setText(backend.state.lastSmsCode(phone))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun dragToEnd(list: RecyclerView) {
        // texts lays the list out first, so it has a size and rows before scrolling.
        texts(list)
        // Scrolling by far more than the content leaves the list at its end, because RecyclerView
        // limits the offset to its range.
        list.scrollBy(0, 100000)
        val t = SystemClock.uptimeMillis()
        // A down, a move 200 px upward and an up, all at one time, make a drag past the end. That
        // drag is what should bring the next page.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
    }

    @Test
    fun walletTabShowsTheServerBalancesAndOpensItsScreens() {
        backend.login(phone)
        backend.state.credit(phone, "r_money", 50.0)
        backend.state.credit(phone, "x_money", 20.0)
        backend.state.credit(phone, "plate_to_return_money", 7.5)
        backend.state.credit(phone, "h_money", 300.0)
        val home = walletTab()
        // walletMoney sums r_money, x_money and y_money: 50 + 20 + 0 = 70 here, and 50 + 30.01 +
        // 10 = 90.01 in the account test.
        until { home.findViewById<TextView>(R.id.walletMoney).text.toString() == "70" }
        assertEquals("金币：7.5", home.findViewById<TextView>(R.id.walletCoinValue).text.toString())
        assertEquals("金豆：300", home.findViewById<TextView>(R.id.walletGold).text.toString())
        until { texts(home.findViewById<View>(R.id.walletIncome)).contains("系统充值\t\t+50") }

        tap(home, R.id.walletWatch)
        assertEquals(MyWalletFragment::class.java, nextScreen(home))
        tap(home, R.id.walletApply)
        assertEquals(CashDetailFragment::class.java, nextScreen(home))
        tap(home, R.id.walletCoindetail)
        val coin = follow(home)
        // Only walletCoindetail is followed to a real screen; the other two taps only check which
        // fragment they name.
        until { texts(coin).contains("今日|系统充值|+7.5") }
        assertTrue(texts(coin).contains("￥7.5"))
    }

    @Test
    fun loggedOutTheWalletTabAsksToLogIn() {
        val home = walletTab()
        // Logged out, the tab shows its empty income text, and every button below opens
        // LoginFragment instead of its own screen.
        assertTrue(texts(home).contains("暂无收益信息"))
        for (button in listOf(R.id.walletWatch, R.id.walletCoindetail, R.id.walletApply)) {
            tap(home, button)
            assertEquals(LoginFragment::class.java, nextScreen(home))
        }
    }

    @Test
    fun theGuideShowsOnceAndTheIncomeStripRotatesWithoutLosingRecords() {
        backend.login(phone)
        // Eight credits of 1 to 8 make eight income records. The strip first shows only the
        // newest, so +8 is there and +2 is not.
        for (n in 1..8) backend.state.credit(phone, "x_money", n.toDouble())
        val home = walletTab()
        val strip = home.findViewById<View>(R.id.walletIncome)
        until { texts(strip).contains("+8") }
        assertFalse(texts(strip).contains("+2"))
        assertEquals(1, overlays())

        // Two seconds of clock rotate the strip: +7 and +2 now show and +8 has moved out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(texts(strip).contains("+7") && texts(strip).contains("+2") && !texts(strip).contains("+8"))

        WindowManagerGlobal.getInstance().windowViews.first { it.findViewById<View>(R.id.overlayContinue) != null }
                .findViewById<View>(R.id.overlayContinue).performClick()
        assertEquals(0, overlays())
        // After the guide is dismissed, opening the tab again shows no overlay.
        walletTab()
        assertEquals(0, overlays())
    }

    @Test
    fun accountTabsListTheThreeKindsOfRecordsPagedAndTheReferrals() {
        backend.login(phone)
        // The 0.01 credit is the oldest of 31 records, so it appears only once a further page is
        // loaded.
        backend.state.credit(phone, "x_money", 0.01)
        repeat(30) { backend.state.credit(phone, "x_money", 1.0) }
        backend.state.credit(phone, "r_money", 50.0)
        backend.state.credit(phone, "y_money", 10.0)
        // The logged-in user's invite code makes the first two registrations direct referrals. The
        // third is referred by 13900000001 and must not appear in the list.
        val code = TokenStore.getCode(RuntimeEnvironment.getApplication())
        backend.register("13900000001", code)
        backend.register("13900000002", code)
        backend.register("13900000003", backend.state.userByPhone("13900000001").id)

        val home = walletTab()
        until { home.findViewById<TextView>(R.id.walletMoney).text.toString() == "90.01" }
        tap(home, R.id.walletWatch)
        val wallet = follow(home)
        // The tab titles carry the three balances: 0.01 + 30 = 30.01, then 50 and 10.
        assertTrue(texts(wallet).contains("消费账户\n30.01|推荐奖\n50|管理奖\n10"))
        val consumption = find(wallet, AccountFragment::class.java) { it.arguments.getInt("index") == 0 }
        until { texts(consumption.view!!).contains("系统充值|+1") }
        assertFalse(texts(consumption.view!!).contains("+0.01"))
        val list = consumption.view!!.findViewById<RecyclerView>(R.id.recyclerview)
        val footerFromEnd = mutableListOf<Int>() // the footer shown while the next page loads: its row, from the end
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // start is where the inserted range begins, and its distance from the last row is 0
            // when the inserted item is the last row.
            override fun onItemRangeInserted(start: Int, count: Int) { footerFromEnd += list.adapter!!.itemCount - 1 - start }
        })
        dragToEnd(list)
        until { texts(consumption.view!!).contains("+0.01") }
        // Exactly one insertion is reported while the next page loads, and it is at the last row.
        assertEquals(listOf(0), footerFromEnd)
        val prize = find(wallet, AccountFragment::class.java) { it.arguments.getInt("index") == 1 }
        until { texts(prize.view!!).contains("系统充值|+50") }

        // Selecting the third tab creates its fragment. The lambdas find fragments and views again
        // on every check, since they may appear later.
        wallet.findViewById<android.support.design.widget.TabLayout>(R.id.myWalletTab).getTabAt(2)!!.select()
        val management = { find(wallet, AccountFragment::class.java) { it.arguments.getInt("index") == 2 } }
        until { texts(management().view!!).contains("系统充值|+10") }
        val referrals = { find(wallet, FollowerFragment::class.java).view!! }
        until { texts(referrals()).contains("13900000002") }
        assertTrue(texts(referrals()).contains("用户账户|推荐成功时间"))
        assertTrue(texts(referrals()).contains("13900000001"))
        assertFalse(texts(referrals()).contains("13900000003"))
    }

    @Test
    fun theWithdrawalOverviewShowsTheAmountsAndPastApplications() {
        val token = backend.login(phone)
        backend.state.credit(phone, "r_money", 50.0)
        backend.state.credit(phone, "x_money", 20.0)
        backend.state.credit(phone, "y_money", 10.0)
        backend.answered()
        val card = addCard(token, "6222000011112222")
        backend.api("AuthManager/SendSMS", "mobile" to phone)
        // This application takes 12.5 from r_money, so the overview below expects 50 − 12.5 = 37.5
        // available and 12.5 frozen.
        backend.api("UserManager/MakeCashApply", "token" to token, "apply_money" to "12.5", "type" to 1, "card_id" to card,
                "sms_code" to backend.state.lastSmsCode(phone))

        val home = walletTab()
        tap(home, R.id.walletApply)
        val overview = follow(home)
        until { texts(overview).contains("奖励金账户提现|12.5|待审核") }
        until { texts(overview).contains("可提现（元）|37.5") } // the amounts are another answer
        assertTrue(texts(overview).contains("冻结中（元）|12.5"))
        assertTrue(texts(overview).contains("累计收益（元）|30"))
        tap(overview, R.id.cashRefund)
        val cash = shadowOf(overview).nextStartedActivity
        assertEquals(CashFragment::class.java, cash.getSerializableExtra("fragment"))
        // cashRefund opens CashFragment with type 2 in its argument bundle.
        assertEquals(2, cash.getBundleExtra("argument")!!.getInt("type"))
    }

    @Test
    fun withdrawChecksTheAmountTakesTheCardAndTheSmsCode() {
        val token = backend.login(phone)
        backend.state.credit(phone, "r_money", 50.0)
        val type = Bundle().apply { putInt("type", 1) }
        val noCard = screen(CashFragment::class.java, type)
        until { noCard.findViewById<TextView>(R.id.cashTips).text.contains("50") }
        // With no bound card the card field stays empty, and applying puts the bind-a-card message
        // into cashTips.
        assertEquals("", noCard.findViewById<TextView>(R.id.cashCard).text.toString())
        noCard.findViewById<EditText>(R.id.cashAmount).setText("10")
        tap(noCard, R.id.cashApply)
        assertEquals("请至少绑定一张银行卡", noCard.findViewById<TextView>(R.id.cashTips).text.toString())

        backend.answered()
        val card = addCard(token, "6222000011112222")
        val cash = screen(CashFragment::class.java, type)
        until { cash.findViewById<TextView>(R.id.cashCard).text.toString() == "ICBC(2222)" }
        val tips = cash.findViewById<TextView>(R.id.cashTips)
        until { tips.text.contains("全部提取") }
        // The only clickable span in the tips is the take-all link. Clicking it fills in the whole
        // 50 of r_money with two decimals.
        val all = (tips.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.single()
        all.onClick(tips)
        assertEquals("50.00", cash.findViewById<EditText>(R.id.cashAmount).text.toString())
        val amount = cash.findViewById<EditText>(R.id.cashAmount)
        // The apply button is enabled only for a well-formed amount: at most one dot, and no extra
        // leading zero, as each pair shows.
        for ((text, valid) in listOf("1.2.3" to false, "0.5" to true, "0.50" to true, "00.5" to false, "12" to true)) {
            amount.setText(text)
            assertEquals(text, valid, cash.findViewById<View>(R.id.cashApply).isEnabled)
        }

        // 80 is more than the 50 balance, so the server refuses and records nothing. 20 then
        // succeeds and leaves 30 in r_money.
        applyWithCode(cash, "80")
        until { ShadowToast.getTextOfLatestToast() == "提现金额超过账户余额" }
        assertTrue(backend.state.userByPhone(phone).withdrawals.isEmpty())
        applyWithCode(cash, "20")
        until { backend.state.userByPhone(phone).withdrawals.isNotEmpty() }
        val applied = backend.state.userByPhone(phone).withdrawals.single()
        assertEquals(20.0, applied.applyMoney, 0.0)
        assertEquals(1, applied.type)
        assertEquals(card, applied.cardId)
        assertEquals(30.0, backend.state.userByPhone(phone).rMoney, 0.0)
        until { cash.isFinishing }
    }

    @Test
    fun choosingAnotherCardUsesIt() {
        val token = backend.login(phone)
        backend.state.credit(phone, "x_money", 50.0)
        addCard(token, "6222000011112222")
        val second = addCard(token, "6222000033334444")
        val cash = screen(CashFragment::class.java, Bundle().apply { putInt("type", 2) })
        // the card and the amount are answers of their own; the card list covers the screen that shows them
        until { cash.findViewById<TextView>(R.id.cashCard).text.toString() == "ICBC(2222)" && cash.findViewById<TextView>(R.id.cashTips).text.contains("全部提取") }
        tap(cash, R.id.cashCard)
        val cards = { cash.findViewById<RecyclerView>(R.id.recyclerview) }
        until { cards() != null && texts(cards()).contains("4444") }
        // Row 1 is the second card, the one ending 4444.
        cards().getChildAt(1).performClick()
        until { cash.findViewById<TextView>(R.id.cashCard)?.text.toString() == "ICBC(4444)" }
        applyWithCode(cash, "10")
        until { backend.state.userByPhone(phone).withdrawals.isNotEmpty() }
        assertEquals(second, backend.state.userByPhone(phone).withdrawals.single().cardId)
        // The type comes from the screen's argument bundle, 2 here.
        assertEquals(2, backend.state.userByPhone(phone).withdrawals.single().type)
    }
}
