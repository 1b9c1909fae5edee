/*
 * Runs each presenter against the Backend rule and compares two views of the same request. One is
 * what reaches the presenter's callbacks, parsed with JsonMapper. The other is what the backend
 * state then holds for the logged-in phone. Before each test the phone is logged in on the server
 * and its token and user id go into TokenStore, so presenters attached to the activity send a
 * known session. Requests answer through callbacks, so the helpers poll with until: await and ask
 * return the first success, refused returns the error status and message, and toastOf waits for a
 * new toast. Some tests credit wallets or ship orders directly in the state to reach later steps.
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.ViewModelProviders
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.entities.Account
import cn.talnotix.renrenli.entities.AdBanner
import cn.talnotix.renrenli.entities.Address
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.entities.BankInfo
import cn.talnotix.renrenli.entities.CardInfo
import cn.talnotix.renrenli.entities.CartGoods
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.entities.GoodsSummary
import cn.talnotix.renrenli.entities.Order
import cn.talnotix.renrenli.entities.PayRequest
import cn.talnotix.renrenli.entities.SimpleAddress
import cn.talnotix.renrenli.entities.Sort
import cn.talnotix.renrenli.entities.UpdateInfo
import cn.talnotix.renrenli.entities.UserInfo
import cn.talnotix.renrenli.entities.WithdrawRecord
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import shopstub.ShopState
import unnamed.Event
import unnamed.TokenStore

/** Each presenter area against the stand-in shop backend: what the app reads back and what the server holds. */
@RunWith(RobolectricTestRunner::class)
class ShopBackendTest {
    @get:Rule
    val backend = Backend()

    private val phone = "13800000001"
    private lateinit var activity: AppActivity
    /**
     * Both read the live backend state on every use, so assertions see the changes that requests
     * made.
     */
    private val state get() = backend.state
    private val user get() = state.userByPhone(phone)

    @Before
    fun logIn() {
        activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // Logs in on the server and stores the returned token with the user id as text, without
        // going through the SMS screens.
        TokenStore.saveToken(activity, state.loginAs(phone), "${state.userByPhone(phone).id}")
    }

    /**
     * ViewModelProviders returns one instance per presenter class for this activity, and attach
     * runs on every lookup.
     */
    private inline fun <reified P : AppPresenter> presenter(): P =
            ViewModelProviders.of(activity).get(P::class.java).also { it.attach(activity) }

    /** Sends a request through [send] and returns what reaches its success callback. */
    private fun <T> await(send: ((T) -> Unit, (Int, Int, String) -> Unit) -> Unit): T {
        // A list is used so that a null success value still counts as an answer. Polling stops at
        // the first success or failure. A failure fails the test with "status message" as its
        // text, and otherwise the first success is returned.
        val result = mutableListOf<T>()
        var failed: String? = null
        send({ result.add(it) }, { _, status, message -> failed = "$status $message" })
        until { result.isNotEmpty() || failed != null }
        assertNull(failed, failed)
        return result[0]
    }

    private fun ask(send: ((Event) -> Unit, (Int, Int, String) -> Unit) -> Unit): Event = await(send)

    /** The status and message of a refused request. */
    private fun refused(send: ((Event) -> Unit, (Int, Int, String) -> Unit) -> Unit): Pair<Int, String> {
        var answer: Pair<Int, String>? = null
        // Any success fails at once with the event's content. The first number given to the error
        // callback is ignored.
        send({ throw AssertionError("accepted: ${it.content}") }, { _, status, message -> answer = status to message })
        until { answer != null }
        return answer!!
    }

    private fun <T> list(event: Event, cls: Class<T>): List<T> = JsonMapper.parseList(event.getData(), cls)

    /** The toast that [action] leads to. */
    private fun toastOf(action: () -> Unit): String {
        // Counting the shown toasts first means an older toast with the same text cannot end the
        // wait.
        val shown = ShadowToast.shownToastCount()
        action()
        until { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /** Asks for an SMS code as the app does and reads it from the SMS gateway stand-in. */
    private fun smsCode(to: String = phone): String {
        // A successful send shows 发送成功, and the issued code is then read from the backend state
        // for that phone.
        assertEquals("发送成功", toastOf { presenter<SimpleUserPresenter>().sendSmsCode(activity, TextView(activity), to) })
        return state.lastSmsCode(to)
    }

    private fun addAddress(users: UserPresenter, name: String, asDefault: Boolean = false): Long {
        val address = Address().apply { this.name = name; address = "科技园1号"; mobile = phone; areaCode = "440305" }
        ask { ok, err -> users.saveAddress(address, ok, err, asDefault) }
        // The new id is read from the server's list for the user, taking the address added last.
        return user.addresses.last().id
    }

    private fun bindCard(): CardInfo {
        val card = CardInfo().apply { bankEn = "ICBC"; cardNo = "6222020200112233445"; cardHolder = "张三"; zhName = "南山支行" }
        val code = smsCode()
        // bindBankCard's error callback has nullable arguments, so they are mapped to 0 and an
        // empty text before they reach err.
        ask { ok, err -> presenter<SimpleUserPresenter>().bindBankCard(code, card, ok) { a, b, c -> err(a ?: 0, b ?: 0, c ?: "") } }
        // single() also checks that exactly one card is bound afterwards.
        return list(ask { ok, err -> presenter<UserPresenter>().getBankCards(ok, err) }, CardInfo::class.java).single()
    }

    private fun loadGoods(shop: ShopPresenter, id: Long): GoodsDetail {
        // Clearing goods first makes the wait below see this load rather than an earlier one for
        // the same id. Any error status other than -1 fails the test.
        shop.goods.value = null
        shop.loadGoodsDetail(id) { _, status, message -> assertEquals("$status $message", -1, status) }
        until { shop.goods.value?.id == id }
        return shop.goods.value
    }

    @Test
    fun accountProfileAddressesCardsAndFavourites() {
        val users = presenter<UserPresenter>()
        // The profile change is checked twice: as the app reads it back and on the server's user
        // record.
        ask { ok, err -> users.updateProfile(UserInfo.FEMALE, "小红", ok, err) }
        val info = list(ask { ok, err -> users.fetchProfile(ok, err) }, UserInfo::class.java).single()
        assertEquals(listOf("小红", phone, UserInfo.FEMALE), listOf(info.nickname, info.phone, info.sex))
        assertEquals(listOf("小红", UserInfo.FEMALE), listOf(user.nickName, user.sex))

        // addresses: the first is the default until one is added as default; removing it makes the other the default
        val home = addAddress(users, "李四")
        val office = addAddress(users, "王五", asDefault = true)
        val read = list(ask { ok, err -> users.fetchAddresses(ok, err) }, Address::class.java)
        assertEquals(listOf(home to false, office to true), read.map { it.addressId to it.isDefault })
        // read[1] is the second address, whose area code must come back exactly as it was sent.
        assertEquals("440305", read[1].areaCode)
        ask { ok, err -> users.removeAddress(office, ok, err) }
        assertEquals(listOf(home to true), user.addresses.map { it.id to it.isDefault })

        // bank cards: added and removed with an SMS code each
        val card = bindCard()
        assertEquals(listOf("ICBC", "6222020200112233445", "张三"), listOf(card.bankEn, card.cardNo, card.cardHolder))
        val code = smsCode()
        // Unbinding needs a fresh SMS code of its own, separate from the one used for binding.
        ask { ok, err -> users.unbindBankCard(code, card.cardId, ok, err) }
        assertTrue(user.cards.isEmpty())

        // favourites: goods and shop toggle; the favourite goods list reads them back
        val shop = presenter<ShopPresenter>()
        // Favouriting acts on the goods last loaded into the presenter, which is goods 101 with
        // shop id 1. Each call returns the new state, true when the item was added.
        loadGoods(shop, 101)
        assertEquals(true, await<Boolean> { ok, err -> shop.favouriteGoods(ok, err) })
        assertEquals(true, await<Boolean> { ok, err -> shop.favouriteShop(ok, err) })
        assertEquals(listOf(101L), user.favGoods.toList())
        assertEquals(listOf(1L), user.favShops.toList())
        val favs = list(ask { ok, err -> users.getPagedFavouriteGoods(1, ok, err) }, GoodsSummary::class.java)
        assertEquals(listOf("智能手机X1" to 1299.0), favs.map { it.goodsName to it.price })
        // Reloading the goods shows both favourite flags set. The next call toggles goods 101 off
        // again and returns false.
        assertEquals(true, loadGoods(shop, 101).let { it.isGoodsFav() && it.isShopFav() })
        assertEquals(false, await<Boolean> { ok, err -> shop.favouriteGoods(ok, err) })
        assertTrue(user.favGoods.isEmpty())
    }

    @Test
    fun shopHomeListsCategoriesSearchAndGoodsDetail() {
        val shop = presenter<ShopPresenter>()
        val first = list(ask { ok, err -> shop.loadMainRecommend(ok, err) }, GoodsDetail::class.java)
        assertEquals(12, first.size)
        assertEquals(listOf(105L, 101L), first.take(2).map { it.id }) // by order weight
        val hot = list(ask { ok, err -> shop.loadHotRecommend(1, ok, err) }, GoodsDetail::class.java)
        assertEquals(105L to 560L, hot[0].id to hot[0].sellCount) // by sales
        val sorts = list(ask { ok, err -> shop.loadSimpleGoodsTypes(ok, err) }, Sort::class.java)
        assertEquals(listOf("手机", "耳机音响"), sorts[0].nodes!!.map { it.name })
        assertEquals("101", sorts[0].carousel!!.single().url)

        val byType = list(ask { ok, err -> shop.loadGoodsByType(1, 1, ok, err) }, GoodsDetail::class.java)
        assertEquals(setOf(101L, 102L, 103L, 104L), byType.map { it.id }.toSet()) // the category and its sub-categories
        val found = list(ask { ok, err -> shop.searchGoods("耳机", 1, ok, err) }, GoodsDetail::class.java)
        assertEquals(listOf("蓝牙耳机"), found.map { it.getName() })
        val coins = list(ask { ok, err -> shop.loadSortedGoods(1, 1, false, ok, err) }, GoodsDetail::class.java)
        assertEquals(listOf(111L, 112L, 110L), coins.map { it.id }) // coin area, most sold first
        val cheapest = list(ask { ok, err -> shop.loadSortedGoods(2, 1, true, ok, err, 2) }, GoodsDetail::class.java)
        assertEquals(listOf(20.0, 30.0), cheapest.map { it.discount }) // fewest coins first, two a page

        val goods = loadGoods(shop, 101)
        assertEquals(listOf("智能手机X1", "人人利自营店"), listOf(goods.getName(), goods.getShopName()))
        assertEquals(1299.0 to 50L, goods.price to goods.invCount)
        // Banners arrive through LiveData separately from the detail, so they are polled on their
        // own.
        until { shop.banners.value != null }
        assertEquals(listOf(1011L, 1012L, 1013L), shop.banners.value!!.map(AdBanner::picId))
        // share returns picture urls built from the server's base url. Index 1 is picture 1012,
        // the second banner.
        val pictures = await<Array<String>> { ok, err -> shop.share(activity, ok, err) }
        assertEquals(backend.server.baseUrl() + "WebApi/Public/picture/1012", pictures[1])
    }

    @Test
    fun tradeCartAddOrderPreviewAndFillAddress() {
        val trade = presenter<TradePresenter>()
        // Adding goods 103 twice, first 2 and then 1, merges into a single cart line of 3.
        ask { ok, err -> trade.addToCart(2, 103, ok, err) }
        ask { ok, err -> trade.addToCart(1, 103, ok, err) }
        val lines = list(ask { ok, err -> trade.loadCartList(ok, err) }, CartGoods::class.java)
        assertEquals(listOf(103L to 3), lines.map { it.goodsId to it.goodsCount })
        assertEquals(3, user.cart.single().count)

        // getData is a JSON array text of order ids. Stripping the brackets turns "[42]" into
        // "42", so this works only while checkout creates a single order.
        val ids = ask { ok, err -> trade.checkoutCart(lines.toTypedArray(), ok, err) }.getData().removePrefix("[").removeSuffix("]")
        assertTrue(user.cart.isEmpty())
        val order = state.orders[ids.toLong()]!!
        // Three units at 89 make 3 × 89 = 267, and the order starts unpaid. 197 is the stock left
        // once the three are taken.
        assertEquals(267.0 to ShopState.UNPAID, order.price to order.status)
        assertEquals(197L, state.ordersOf(phone, 0).single().lines.single().goods.invCount)

        // Crediting the wallets directly makes 300 and 2500 appear in the pay request, next to the
        // price 267 and the id text.
        state.credit(phone, "x_money", 300.0)
        state.credit(phone, "h_money", 2500.0)
        val preview = await<List<Order>> { ok, err -> trade.previewOrders(ids, ok, err) }
        assertEquals(listOf(3), preview.map { it.goodsCount })
        assertEquals(PayRequest(267.0, 0.0, 300.0, 2500.0, ids, "100金豆抵扣1元"), trade.payRequestData.value)

        val address = addAddress(presenter(), "李四")
        ask { ok, err -> trade.fillReceiveAddress(order.id, address, ok, err) }
        // The server expands area code 440305 into its region names ahead of the street line.
        assertEquals(listOf("李四", "广东省深圳市南山区科技园1号"), listOf(order.consignee, order.address))
    }

    @Test
    fun tradeOrderListDetailCancelReceiptAndLogistics() {
        val shop = presenter<ShopPresenter>()
        val trade = presenter<TradePresenter>()
        // Each buy uses the goods just loaded, 105 and then 101, and yields one order id taken
        // from the bracketed list.
        val orderIds = listOf(105L, 101L).map { goods ->
            loadGoods(shop, goods)
            ask { ok, err -> shop.buyGoods(1, ok, err) }.getData().removePrefix("[").removeSuffix("]").toLong()
        }
        val all = list(ask { ok, err -> trade.loadOrderPage(1, ok, err) }, Order::class.java)
        assertEquals(orderIds.reversed(), all.map { it.id }) // newest first
        // all[0] is the later order, the one for goods 101.
        assertEquals("智能手机X1", all[0].goods.single().goodsName)

        ask { ok, err -> trade.cancelOrder(orderIds[0], ok, err) }
        // Only the cancelled order, the one for goods 105, comes back under the cancelled status.
        val cancelled = list(ask { ok, err -> trade.loadOrdersByStatus(Order.OrderStatus.cancelled(), 1, ok, err) }, Order::class.java)
        assertEquals(listOf(orderIds[0]), cancelled.map { it.id })

        // the phone is paid from the wallet, shipped, tracked and received
        val phoneOrder = orderIds[1]
        // 1500 in x_money covers the 1299 phone and leaves 1500 − 1299 = 201. The address and the
        // preview are set before submitDiscountPay runs.
        state.credit(phone, "x_money", 1500.0)
        ask { ok, err -> trade.fillReceiveAddress(phoneOrder, addAddress(presenter(), "李四"), ok, err) }
        await<List<Order>> { ok, err -> trade.previewOrders("$phoneOrder", ok, err) }
        ask { ok, err -> trade.submitDiscountPay(ok, err) }
        assertEquals(201.0, user.xMoney, 0.001)
        // ship marks the order as shipped in the state and returns it with its express number.
        val shipped = state.ship(phoneOrder)

        val orders = presenter<OrderPresenter>()
        // OrderPresenter publishes through LiveData, so the test polls first for the order and
        // then for the logistics.
        orders.loadOrder(phoneOrder) { _, _, message -> throw AssertionError(message) }
        until { orders.order.value != null }
        val read = orders.order.value
        assertEquals(listOf(Order.OrderStatus.pendingReceipt(), "李四", shipped.expressNo),
                listOf(read.status, read.consignee, read.expressNo))
        orders.loadLogistics(read.expressCompany, read.expressNo) { _, _, message -> throw AssertionError(message) }
        until { orders.logistics.value != null }
        // Only the text after the closing bracket is compared, so whatever comes before it in the
        // logistics line does not matter.
        assertEquals("顺丰速运已揽收", orders.logistics.value.states.single().getContext().substringAfter("】"))

        ask { ok, err -> trade.confirmReceipt(phoneOrder, ok, err) } // 确认收货
        assertEquals(ShopState.FINISHED, shipped.status)
        // 1299 × 0.05 = 64.95.
        assertEquals(64.95, user.plateToReturnMoney, 0.001) // 5% of the price back as coins
    }

    @Test
    fun walletAccountRecordsAndWithdrawal() {
        val users = presenter<UserPresenter>()
        // The 100 credited to r_money shows in the account and as a single 系统充值 record, while
        // x_money has no records.
        state.credit(phone, "r_money", 100.0)
        val account = JsonMapper.parse(ask { ok, err -> users.fetchAccount(ok, err) }.getData(), Account::class.java)
        assertEquals(100.0, account.rMoney, 0.0)
        val records = list(ask { ok, err -> users.getPagedRMoneyRecords(1, ok, err) }, BalanceRecord::class.java)
        assertEquals(listOf(100.0 to "系统充值"), records.map { it.money to it.remark })
        assertTrue(list(ask { ok, err -> users.getPagedXMoneyRecords(1, ok, err) }, BalanceRecord::class.java).isEmpty())

        val card = bindCard()
        val code = smsCode()
        // Withdrawing 30 takes it from r_money and freezes it: 100 − 30 = 70 remains, with 30 in
        // yMoneyFrz.
        ask { ok, err -> users.applyWithdraw(1, card.cardId, 30.0, code, ok, err) }
        assertEquals(70.0 to 30.0, user.rMoney to user.yMoneyFrz)
        val withdrawals = list(ask { ok, err -> users.getPagedCashApplies(1, ok, err) }, WithdrawRecord::class.java)
        assertEquals(listOf(30.0), withdrawals.map { it.applyMoney })
        val after = JsonMapper.parse(ask { ok, err -> users.fetchAccount(ok, err) }.getData(), Account::class.java)
        assertEquals(70.0 to 30.0, after.rMoney to after.yMoneyFrz)
        // The r_money records list the newest first: the −30 withdrawal, then the 100 credit.
        assertEquals(listOf(-30.0, 100.0), list(ask { ok, err -> users.getPagedRMoneyRecords(1, ok, err) }, BalanceRecord::class.java)
                .map { it.money })
    }

    @Test
    fun configAndPublicBannersVersionAboutBanksZonesAndShareText() {
        val config = presenter<ConfigPresenter>()
        val banners = list(ask { ok, err -> config.loadMainCarousel(ok, err) }, AdBanner::class.java)
        assertEquals(listOf(1 to "101", 3 to "https://shop.example/sortofgoods", 1 to "105"), banners.map { it.directType to it.url })
        // The game area and the coin area answer with bare data texts, 9 and 8.
        assertEquals("9" to "8", ask { ok, err -> config.loadGameArea(ok, err) }.getData() to ask { ok, err -> config.loadGoldenCoinArea(ok, err) }.getData())
        assertTrue(ask { ok, err -> config.loadAppSummary(ok, err) }.getData().startsWith("<h3>人人利</h3>"))
        // Version info is parsed from the event's content rather than from getData. Its download
        // url must start with the server's base url.
        val version = JsonMapper.parse(ask { ok, err -> config.loadVersionInfo(ok, err) }.content, UpdateInfo::class.java)
        assertEquals(2, version.versionCode)
        assertTrue(version.downloadUrl, version.downloadUrl.startsWith(backend.server.baseUrl()))

        val public = presenter<PublicPresenter>()
        val banks = list(ask { ok, err -> public.loadBankDic(ok, err) }, BankInfo::class.java)
        assertEquals(listOf("ICBC", "CCB", "ABC", "CMB"), banks.map { it.bankEn })
        val zones = list(ask { ok, err -> public.loadZoneCodes(ok, err) }, SimpleAddress::class.java)
        // Zones come as one flat list, and parentId 0 marks the top level.
        assertEquals(listOf("广东省", "北京市"), zones.filter { it.parentId == "0" }.map { it.name })
        // The info message's data is an object whose length field must be 1.
        assertEquals(1, ask { ok, err -> public.loadInfoMessage(ok, err) }.getDataObject()!!.getInt("length"))
        assertTrue(ask { ok, err -> public.loadShareGoodsText(101, ok, err) }.getData().contains("智能手机X1"))
    }

    @Test
    fun anEndedOrUnknownTokenAnswers98() {
        val users = presenter<UserPresenter>()
        // refreshToken replaces the session token, and the new token must equal the server's.
        val old = TokenStore.getToken(activity)
        users.refreshToken(activity)
        until { TokenStore.getToken(activity) != old }
        assertEquals(TokenStore.getToken(activity), state.tokenOf(phone))
        // The old token is saved back and the presenter attached again, so the next calls run with
        // a token the server has already replaced. They get status 98.
        TokenStore.saveToken(activity, old)
        users.attach(activity)
        assertEquals(98, refused { ok, err -> users.fetchAccount(ok, err) }.first)
        assertEquals(98, refused { ok, err -> presenter<TradePresenter>().loadOrderPage(1, ok, err) }.first)

        // With the current token restored, logout empties the stored token and the server no
        // longer has one for the phone.
        TokenStore.saveToken(activity, state.tokenOf(phone))
        users.logout(activity)
        until { TokenStore.getToken(activity) == "" }
        assertNull(state.tokenOf(phone))
    }

    @Test
    fun aWrongSmsCodeIsRefused() {
        TokenStore.clear(activity)
        val simple = presenter<SimpleUserPresenter>()
        val code = smsCode()
        // The wrong code is picked so that it can never equal the issued one.
        val wrong = if (code == "000000") "000001" else "000000"
        assertEquals("验证码错误或已失效", toastOf { simple.login(activity, phone, wrong) })
        assertEquals("", TokenStore.getToken(activity))

        val newcomer = "13900000002"
        val newCode = smsCode(newcomer)
        // register takes the new phone, the inviter's phone and a code. With a wrong code no user
        // is created.
        assertEquals("验证码错误或已失效", toastOf { simple.register(activity, newcomer, phone, wrong) })
        assertNull(state.userByPhone(newcomer))
        // newCode was issued for the newcomer's phone, so this register succeeds and stores the
        // newcomer's token.
        assertEquals("注册成功", toastOf { simple.register(activity, newcomer, phone, newCode) })
        assertEquals(state.tokenOf(newcomer), TokenStore.getToken(activity))
        assertEquals(user.id, state.userByPhone(newcomer).spreader) // the inviter
    }

    @Test
    fun removingWhatIsNotThereIsRefused() {
        val users = presenter<UserPresenter>()
        // Id 999 matches nothing, so each removal gets status 1 with its own message. The card
        // case still sends a valid SMS code, so only the id is wrong.
        assertEquals(1 to "收货地址不存在", refused { ok, err -> users.removeAddress(999, ok, err) })
        assertEquals(1 to "购物车中没有该商品", refused { ok, err -> presenter<TradePresenter>().removeFromCart(999, ok, err) })
        val code = smsCode()
        assertEquals(1 to "银行卡不存在", refused { ok, err -> users.unbindBankCard(code, 999, ok, err) })
        assertEquals(1 to "订单不存在", refused { ok, err -> presenter<TradePresenter>().cancelOrder(999, ok, err) })
    }
}
