/*
 * Tests the goods detail screen and its share screens, each hosted by an AppActivity that launch
 * builds from a fragment class and an argument bundle. Details, favourites, cart and buy actions
 * go through the Backend rule, so the assertions check both the shown texts and the server-side
 * user object. Logging in writes a server-issued token and user id straight into TokenStore,
 * skipping the login screen. The share tests follow started intents into new activities and check
 * the clipboard, permission requests and the settings intent. The helpers at the end find a list
 * inside a popup window and read the labels of laid-out RecyclerView rows.
 */
package cn.talnotix.renrenli.goods

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.my.LoginFragment
import cn.talnotix.renrenli.trade.OrderConfirmFragment
import cn.talnotix.renrenli.until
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast
import unnamed.TokenStore

@RunWith(RobolectricTestRunner::class)
class GoodsFragmentTest {
    @get:Rule
    val backend = Backend()

    /**
     * The details come from the server after setup, so the title stays empty until they arrive;
     * waiting on it keeps later reads from seeing blank fields.
     */
    private fun open(goodsId: Long): AppActivity {
        val activity = launch(GoodsFragment::class.java, Bundle().apply { putLong("goodsId", goodsId) })
        until { activity.text(R.id.goodsTitle).isNotEmpty() }
        return activity
    }

    /**
     * Asks the backend state for a token for the phone and stores it with that user's id, so the
     * screen's later requests run as that user.
     */
    private fun logIn(phone: String = "13800000001") =
            TokenStore.saveToken(RuntimeEnvironment.getApplication(), backend.state.loginAs(phone),
                    backend.state.userByPhone(phone).id.toString())

    @Test
    fun detailShowsTheServersGoods() {
        val activity = open(101)
        assertEquals("智能手机X1", activity.text(R.id.goodsTitle))
        assertEquals("全面屏 长续航", activity.text(R.id.goodsPropaganda))
        // The price field holds several values; passing the whole text as the message shows it
        // whenever a contains check fails.
        assertTrue(activity.text(R.id.goodsPrice), activity.text(R.id.goodsPrice).contains("￥1,299"))
        assertTrue(activity.text(R.id.goodsPrice), activity.text(R.id.goodsPrice).contains("官方指导价:￥1,599"))
        assertEquals("已售：120\t\t剩余：50", activity.text(R.id.goodsStock))
        assertEquals("人人利自营店", activity.text(R.id.goodsShopName))
        val tags = activity.findViewById<RecyclerView>(R.id.goodsTags)
        // Only the first four labels are compared, since the laid-out list may show more rows.
        assertEquals(listOf("正品保证", "急速退款", "奖励5%", "7日可退"), texts(tags).take(4))
        val pager = activity.findViewById<Banner>(R.id.goodsBanner).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // The subtitle fills in after the title, hence its own wait; trim ignores surrounding
        // spaces.
        until { activity.text(R.id.subtitle_text).trim() == "全面屏 长续航" }
    }

    @Test
    fun unknownGoodsShowsTheServersError() {
        launch(GoodsFragment::class.java, Bundle().apply { putLong("goodsId", 999) })
        until { ShadowToast.getTextOfLatestToast() == "商品不存在" }
    }

    @Test
    fun favouritesToggleOnTheServer() {
        val activity = open(101)
        activity.findViewById<View>(R.id.goodsFavourite).performClick()
        // Without a stored token the click opens the login screen instead of calling the server.
        assertEquals(LoginFragment::class.java, shadowOf(activity).nextStartedActivity.getSerializableExtra("fragment"))

        logIn()
        val user = backend.state.userByPhone("13800000001")
        activity.findViewById<View>(R.id.goodsFavourite).performClick()
        until { activity.text(R.id.goodsFavourite) == "已收藏" }
        // user is the backend's own object, so its favGoods already reflects each toggle once the
        // label has changed.
        assertEquals(setOf(101L), user.favGoods)
        activity.findViewById<View>(R.id.goodsFavourite).performClick()
        until { activity.text(R.id.goodsFavourite) == "收藏" }
        assertTrue(user.favGoods.isEmpty())

        activity.findViewById<View>(R.id.goodsShopFavourite).performClick()
        until { activity.text(R.id.goodsShopFavourite) == "已收藏" }
        // The shop favourite goes by the goods' shop, which is shop 1 in the backend state.
        assertEquals(setOf(1L), user.favShops)
        activity.findViewById<View>(R.id.goodsShopFavourite).performClick()
        until { activity.text(R.id.goodsShopFavourite) == "收藏店铺" }
        assertTrue(user.favShops.isEmpty())
    }

    @Test
    fun addToCartAndBuyNow() {
        logIn()
        val activity = open(101)
        val user = backend.state.userByPhone("13800000001")
        activity.findViewById<View>(R.id.goodsAdd).performClick()
        until { user.cart.isNotEmpty() }
        assertEquals(101L, user.cart[0].goods.id)
        assertEquals(1, user.cart[0].count)
        // Adding to the cart creates no order; only buying does.
        assertTrue(backend.state.ordersOf("13800000001", 0).isEmpty())

        activity.findViewById<View>(R.id.goodsBuy).performClick()
        until { activity.supportFragmentManager.fragments.any { it is OrderConfirmFragment } }
        val order = backend.state.ordersOf("13800000001", 0).single()
        assertEquals(101L, order.lines.single().goods.id)
        val confirm = activity.supportFragmentManager.fragments.first { it is OrderConfirmFragment }
        assertEquals(order.id.toString(), confirm.arguments!!.getString("orders"))
        // Buying creates one order holding this goods alone and leaves the earlier cart line in
        // place.
        assertEquals(1, user.cart.size)
    }

    @Test
    fun shareOpensTheStepPageAndTheSharePages() {
        logIn()
        val activity = open(101)
        activity.findViewById<View>(R.id.goodsShare).performClick()
        until { activity.supportFragmentManager.fragments.any { it is GoodsStepFragment } }
        // The grid lists three picture URLs built by AppUtils.getPictureUrl, followed by a Bitmap.
        val grid = (activity.findViewById<RecyclerView>(R.id.goodsStepImgTwo).adapter as GoodsImageBinder).items
        assertEquals((1011L..1013L).map { AppUtils.getPictureUrl(it) }, grid.take(3))
        assertTrue(grid[3] is android.graphics.Bitmap)

        activity.findViewById<View>(R.id.goodsStepOne).performClick()
        val one = shadowOf(activity).nextStartedActivity
        assertEquals(GoodsShareFragment::class.java, one.getSerializableExtra("fragment"))
        val poster = Robolectric.buildActivity(AppActivity::class.java, one).setup().get()
        until { poster.text(R.id.goodsOneExplain).isNotEmpty() }
        // The poster text is built from the goods' title, price and propaganda, as returned by the
        // server for goods 101.
        assertEquals("【人人利】智能手机X1，仅需￥1299.0！全面屏 长续航", poster.text(R.id.goodsOneExplain))

        activity.findViewById<View>(R.id.goodsStepTwo).performClick()
        val pictures = Robolectric.buildActivity(AppActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The image list has no id of its own, so it is reached as the second child of the explain
        // text's parent.
        val shared = (pictures.findViewById<View>(R.id.goodsOneExplain).parent as ViewGroup).getChildAt(1) as RecyclerView
        assertEquals(grid.size, (shared.adapter as GoodsImageBinder).items.size)
        // Measuring 1000 px wide and laying out makes the list create its view holders; without
        // that, findViewHolderForAdapterPosition would return null.
        shared.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        shared.layout(0, 0, 1000, 1000)
        // the QR code where it cannot be written, as without the storage permission (here a folder of its name stands in)
        AppUtils.getPublicPictureFile(pictures, "qrcode.png").mkdirs()
        // Long-pressing the last item, the bitmap, tries to save it; the save fails on the folder
        // in its way and the storage toast appears.
        shared.findViewHolderForAdapterPosition(grid.size - 1)!!.itemView.performLongClick()
        assertEquals("应用没有设备读写权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharePageCopiesItsTextAndAsksForStorage() {
        val page = launch(GoodsShareFragment::class.java, Bundle().apply { putLong("id", 101) })
        until { page.text(R.id.goodsOneExplain).isNotEmpty() }
        page.findViewById<View>(R.id.goodsOneExplain).performLongClick()
        val clipboard = page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(page.text(R.id.goodsOneExplain), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功，可以发给朋友们了", ShadowToast.getTextOfLatestToast())

        val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Opening the share page asks for write storage. Robolectric records the request and
        // starts the system's permission activity.
        assertEquals(listOf(storage), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).nextStartedActivity.action)
        // Calling onRequestPermissionsResult by hand with a denial plays the user's answer. The
        // fragment then shows a toast and a dialog whose positive button opens this app's settings
        // page.
        page.supportFragmentManager.fragments.first { it is GoodsShareFragment }
                .onRequestPermissionsResult(12, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("应用没有设备读写权限", ShadowToast.getTextOfLatestToast())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { shadowOf(page).peekNextStartedActivity() != null }
        val settings = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + page.packageName, settings.dataString)
    }

    @Test
    fun menuDialsAndGoesHome() {
        val activity = open(101)
        // Opens the menu popup and clicks the item at position in the first ListView of the newest
        // window.
        fun choose(position: Int) {
            activity.findViewById<View>(R.id.goodsOpeartor).performClick()
            until { true } // the popup shows
            // The popup lives in a window of its own, so it is found through the window manager's
            // last added view rather than the activity's view tree.
            firstList(Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last()).performItemClick(null, position, 0)
        }
        choose(1) // call
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        choose(2) // home
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

/**
 * Puts the fragment class and bundle under the "fragment" and "argument" extras, the same ones
 * that the intents started in these tests carry.
 */
internal fun launch(fragment: Class<*>, argument: Bundle): AppActivity =
        Robolectric.buildActivity(AppActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AppActivity::class.java)
                .putExtra("fragment", fragment).putExtra("argument", argument)).setup().get()

/**
 * Depth-first search for the first ListView. A leaf that is neither a ListView nor a group throws
 * ClassCastException, which runCatching turns into null, and first() throws when no branch holds
 * one.
 */
private fun firstList(view: View): ListView = view as? ListView
        ?: (0 until (view as ViewGroup).childCount).mapNotNull { runCatching { firstList(view.getChildAt(it)) }.getOrNull() }.first()

internal fun AppActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * A height spec of 0 is UNSPECIFIED, so rows are measured at full height. Only attached children
 * are read, and each must hold a TextView with id label.
 */
private fun texts(list: RecyclerView): List<String> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
    list.layout(0, 0, 1000, 1000)
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() }
}
