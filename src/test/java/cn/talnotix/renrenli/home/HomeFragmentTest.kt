/*
 * Covers the home tab and holds shared helpers that other screen tests import. recordRequests puts
 * a local HTTP proxy in front of the backend by rewriting AppUtils.BASE_URL. The proxy logs each
 * non-picture request into sent and can stall answers through holdAnswersTo, so tests wait on sent
 * to know which sections were asked. The layout and touch helpers measure the whole window, walk
 * its views and drive swipes on the main looper's clock. The tests check the home sections and
 * where their taps lead, pull to refresh, leaving the screen before answers arrive, recycled goods
 * rows and a denied storage permission.
 */
package cn.talnotix.renrenli.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.game.GameWebFragment
import cn.talnotix.renrenli.goods.GoodsFragment
import cn.talnotix.renrenli.home.coin.AreaFragment
import cn.talnotix.renrenli.sort.SortDetailFragment
import cn.talnotix.renrenli.trade.texts
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.views.WrapRecyclerView
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopstub.ShopState
import unnamed.TokenStore
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.Collections
import java.util.concurrent.Executors

/** The requests (path and query, pictures left out) that the app sent to the backend since [recordRequests]. */
internal val sent: MutableList<String> = Collections.synchronizedList(mutableListOf())

/** While set, the pass-through holds back the answers to the requests that contain it. */
@Volatile
internal var holdAnswersTo: String? = null

/** Points the app at a pass-through to the stand-in backend that records what the app asks. */
internal fun recordRequests() {
    // Clearing both globals first keeps a previous test's records or hold from leaking into this
    // one.
    sent.clear()
    holdAnswersTo = null
    // The current backend URL is read before BASE_URL is replaced, and the proxy forwards to it. A
    // second call would therefore forward through the first proxy.
    val backend = AppUtils.BASE_URL.removeSuffix("/")
    // Port 0 lets the system pick a free port, read back from proxy.address once the server has
    // started.
    val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    proxy.createContext("/") { ex ->
        if ("/picture/" !in "${ex.requestURI}") sent.add("${ex.requestURI}")
        // The request is recorded before this wait, so a test sees it as sent while its answer is
        // held. The handler sleeps in 5 ms steps until the hold no longer matches the URI.
        while (holdAnswersTo?.let { it in "${ex.requestURI}" } == true) Thread.sleep(5)
        val call = URL(backend + ex.requestURI).openConnection() as HttpURLConnection
        call.requestMethod = ex.requestMethod
        ex.requestHeaders.getFirst("Content-Type")?.let { call.setRequestProperty("Content-Type", it) }
        val body = ex.requestBody.readBytes()
        // doOutput is set only when there is a body, because HttpURLConnection turns a GET with
        // output into a POST.
        if (body.isNotEmpty()) call.apply { doOutput = true }.outputStream.use { it.write(body) }
        // HttpURLConnection throws from inputStream for status 400 and above, so the error stream
        // is read then, and error answers pass through with their status.
        val reply = (if (call.responseCode < 400) call.inputStream else call.errorStream).readBytes()
        ex.responseHeaders.add("Content-Type", call.contentType)
        ex.sendResponseHeaders(call.responseCode, reply.size.toLong())
        ex.responseBody.use { it.write(reply) }
    }
    // Without an executor, HttpServer handles exchanges on its single dispatcher thread, so one
    // held request would block every other one.
    proxy.executor = Executors.newCachedThreadPool()
    proxy.start()
    // From here on, every request the app builds from BASE_URL goes through the proxy.
    AppUtils.BASE_URL = "http://127.0.0.1:${proxy.address.port}/"
}

internal fun logIn(state: ShopState, activity: Activity, phone: String = "13800000005") =
        TokenStore.saveToken(activity, state.loginAs(phone), "${state.userByPhone(phone).id}")

internal fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** The home screen once its calls came back: it first renews a stored token, which the tabs' requests then carry. */
internal fun Backend.answeredHome(): HomeActivity = home().also { answered() }

/** Lays the screen out tall enough for every row and gives the texts it shows, in order. */
internal fun shown(activity: Activity): List<String> {
    val root = activity.window.decorView
    // Exactly 720 by 4000 px, so that even a long list lays out every row and texts can read them
    // all.
    root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 720, 4000)
    return texts(root)
}

/** The list row showing [text]. */
internal fun row(activity: Activity, text: String): View {
    shown(activity)
    // Enters only visible groups, so rows hidden with the same text are skipped. The !! below
    // throws when the text is not shown.
    fun find(view: View): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup && view.visibility == View.VISIBLE -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    var view = find(activity.window.decorView)!!
    // Climbs to the direct child of a RecyclerView, which is the row itself; a text outside any
    // RecyclerView ends in a ClassCastException at the root.
    while (view.parent !is RecyclerView) view = view.parent as View
    return view
}

/** The screen class and arguments of an intent, as AppActivity.startFragment puts them. */
internal fun screenOf(intent: Intent): Pair<Class<*>, Bundle?> =
        intent.getSerializableExtra("fragment") as Class<*> to intent.getBundleExtra("argument")

/** The screen that the app started last (taken from the started ones). */
internal fun started(activity: Activity) = screenOf(shadowOf(activity).nextStartedActivity)

/** Opens the screen that the app started last in a new AppActivity, as Android would. */
internal fun openStarted(activity: Activity): AppActivity =
        Robolectric.buildActivity(AppActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()

/** Lets the screen lay itself out in its window, as shown on the device. */
internal fun settle(activity: Activity) {
    // requestLayout marks the tree, and 100 ms of looper time lets the layout pass and any posted
    // work run.
    activity.window.decorView.requestLayout()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** A finger moving on [view] from y [from] to y [to], in steps; the main looper runs after each step. */
internal fun swipe(view: View, from: Float, to: Float) {
    // All events share one down time and advance 20 ms per step, matching the 20 ms the looper is
    // moved. For 100 to 900 each of the 20 moves goes 40 px.
    val down = SystemClock.uptimeMillis()
    fun touch(action: Int, step: Int, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20L, action, 100f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    touch(MotionEvent.ACTION_DOWN, 0, from)
    for (step in 1..20) touch(MotionEvent.ACTION_MOVE, step, from + (to - from) * step / 20)
    touch(MotionEvent.ACTION_UP, 21, to)
}

/**
 * A pull down on a SwipeRefreshLayout. Robolectric runs the spinner's animation but does not tell the view that
 * it ended (a screen would, on its next frame); that end, on which the layout calls its listener, is told here.
 */
internal fun pull(layout: SwipeRefreshLayout) {
    swipe(layout, 100f, 900f)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // Reads the private field mCircleView by reflection; if the support library renames it, this
    // throws NoSuchFieldException.
    val spinner = SwipeRefreshLayout::class.java.getDeclaredField("mCircleView").apply { isAccessible = true }.get(layout)
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
}

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun homeShowsServerBannersCategoriesAndGoodsThatOpenTheirScreens() {
        val activity = home()
        logIn(backend.state, activity)
        // Looked up afresh on each call, since the banner and its pager may not exist until the
        // carousel answer arrives.
        val banner = { activity.findViewById<Banner?>(R.id.banner)?.getChildAt(0) as ViewPager? }
        // banners, categories, goods and the stored ids that the category taps read are answers of their own
        until { shown(activity).containsAll(listOf("游戏专区", "智能手机X1")) && banner()?.adapter?.count == 3
                && TokenStore.getGameSortId(activity) == 9L && TokenStore.getAreaSortId(activity) == 8L }
        val texts = shown(activity)
        assertTrue(texts.containsAll(listOf("数码家电", "食品生鲜", "美妆个护", "金币专区")))
        // The goods keep the server's recommend order, with the orange row above the phone.
        assertTrue(texts.indexOf("赣南脐橙5斤") < texts.indexOf("智能手机X1"))

        row(activity, "智能手机X1").performClick()
        val goods = started(activity)
        assertEquals(GoodsFragment::class.java to 101L, goods.first to goods.second!!.getLong("goodsId"))
        banner()!!.getChildAt(0).performClick()
        assertEquals(101L, started(activity).second!!.getLong("goodsId"))

        row(activity, "数码家电").performClick()
        val detail = started(activity)
        assertEquals(SortDetailFragment::class.java to 1L, detail.first to detail.second!!.getLong("sort"))
        row(activity, "金币专区").performClick()
        assertEquals(AreaFragment::class.java, started(activity).first)
        row(activity, "游戏专区").performClick()
        assertEquals(GameWebFragment::class.java, started(activity).first)
    }

    @Test
    fun pullToRefreshReloadsAllSections() {
        recordRequests()
        val activity = home()
        until { shown(activity).containsAll(listOf("数码家电", "智能手机X1")) && TokenStore.getGameSortId(activity) == 9L && TokenStore.getAreaSortId(activity) == 8L }
        sent.clear()
        TokenStore.setGameSortId(activity, 0)
        // The game sort id is zeroed and the page set to 3 beforehand, so that the refresh is seen
        // reloading the id to 9 and resetting the page to 0.
        activity.findViewById<WrapRecyclerView>(R.id.homeContent).page = 3

        pull(activity.findViewById(R.id.homeSwipeLayout))
        val sections = listOf("MainCarousel", "GameArea", "GoldenCoinArea", "SimpleGoodsTypeList", "MainRecommend")
        // Waits until every section's path was sent and the spinner stopped, so the refresh has
        // finished before its results are read.
        until { sections.all { path -> sent.any { path in it } } && !activity.findViewById<SwipeRefreshLayout>(R.id.homeSwipeLayout).isRefreshing }
        until { TokenStore.getGameSortId(activity) == 9L }
        assertEquals(0, activity.findViewById<WrapRecyclerView>(R.id.homeContent).page)
        assertTrue(shown(activity).containsAll(listOf("数码家电", "智能手机X1")))
    }

    @Test
    fun homeLeftBeforeItsAnswersComeTakesThemQuietly() {
        recordRequests()
        // Every answer under /WebApi/ is held, so the screen is destroyed while its requests are
        // still pending.
        holdAnswersTo = "/WebApi/"
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        until { listOf("MainCarousel", "SimpleGoodsTypeList", "MainRecommend", "InfoMessage").all { path -> sent.any { path in it } } }
        home.pause().stop().destroy() // back
        holdAnswersTo = null
        // The held answers now reach a destroyed screen; the test passes only if that raises
        // nothing.
        backend.answered()
        assertTrue(home.get().isDestroyed)
    }

    @Test
    fun aRecycledGoodsRowHidesTheSlotsItsFewerGoodsLeaveEmpty() {
        val row = GoodsRowDelegate()
        val holder = row.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        // Binding three goods and then one into the same holder plays a recycled row. The two
        // empty slots must become INVISIBLE rather than GONE, so they still take their space.
        row.bindItem(List(3) { GoodsDetail() }, holder, 0)
        row.bindItem(listOf(GoodsDetail()), holder, 0)
        val slots = listOf(R.id.image_view_1, R.id.image_view_2, R.id.image_view_3).map { holder.itemView.findViewById<View>(it).visibility }
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), slots)
    }

    @Test
    fun aDeniedStoragePermissionIsExplained() {
        val fragment = home().supportFragmentManager.findFragmentByTag("HomeFragment")!!
        // Plays a denial answer for request code 124 straight into the home fragment, which must
        // then show its explaining toast.
        fragment.onRequestPermissionsResult(124, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("权限被禁止"))
    }
}
