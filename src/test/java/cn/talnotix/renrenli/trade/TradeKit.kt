/*
 * Shared helpers for the trade tests. They fill server data over HTTP, start screens, run the main
 * looper and read what is visible. login, call, address and orders reach the Backend rule's server
 * the same way other clients would, so the app later reads real server state. login also saves the
 * token so the app acts as PHONE. The view walkers skip any view that is not VISIBLE together with
 * its whole subtree, and they visit children in child order.
 */
package cn.talnotix.renrenli.trade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.app.AppActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.TokenStore
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Shared steps of the cart, order and payment tests. */
const val PHONE = "13800000007"

/** Logs the app in as [PHONE]; returns the token. */
fun login(backend: Backend): String {
    // The server issues the token, and saving it with the user id makes the app send requests as
    // PHONE.
    val token = backend.state.loginAs(PHONE)
    TokenStore.saveToken(RuntimeEnvironment.getApplication(), token, backend.state.userByPhone(PHONE).id.toString())
    return token
}

/** Calls the stand-in server as the shop's other clients would; returns its "data". */
fun call(backend: Backend, token: String, path: String, vararg params: Pair<String, Any>): String {
    // token and channel are always appended after the caller's own parameters, and each value is
    // URL-encoded. For example, call(b, t, "P", "a" to 1) requests
    // WebApi/P?a=1&token=t&channel=Android.
    val query = (params.toList() + ("token" to token) + ("channel" to "Android"))
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
    val answer = JSONObject(URL(backend.server.baseUrl() + "WebApi/" + path + "?" + query).readText())
    // A non-zero status fails the test with the whole answer as its message.
    check(answer.getInt("status") == 0) { answer.toString() }
    // A missing data field yields an empty string.
    return answer.opt("data")?.toString() ?: ""
}

/** An address of the user (the first becomes the default); returns its id. */
fun address(backend: Backend, token: String, name: String) =
        call(backend, token, "UserManager/AddReceiveInfo", "name" to name, "address" to "$name 路 1 号",
                "mobile" to "13900000000", "area_code" to "440305").toLong()

/** Unpaid orders of goods (id to count) through the cart; returns "id,id". */
fun orders(backend: Backend, token: String, vararg goods: Pair<Long, Int>): String {
    val lines = goods.map { call(backend, token, "TradeManager/AddGoodsToCart", "goods_id" to it.first, "goods_count" to it.second) }
    // Each add returns a cart line id, and the ids are joined into cartlist. The created order ids
    // come back as a JSON array whose brackets are trimmed, so [12,13] becomes 12,13.
    return call(backend, token, "TradeManager/CreateOrderFromCart", "cartlist" to lines.joinToString(",")).trim('[', ']')
}

/** Starts [fragment] in its own AppActivity, as AppActivity.startFragment does. */
fun start(fragment: Class<*>, bundle: Bundle = Bundle()): AppActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), AppActivity::class.java)
            .putExtra("fragment", fragment).putExtra("argument", bundle)
    return Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
}

/** Runs the main looper (with its clock) until [done] holds. */
fun settle(done: () -> Boolean = { true }) = cn.talnotix.renrenli.until {
    // Each pass moves the clock on by 20 ms, so delayed posts run as well as immediate ones.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    done()
}

/** The texts on screen, in order. */
fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

fun texts(view: View): List<String> = when {
    // A GONE or INVISIBLE view adds nothing, and neither do its children.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The visible view showing [text]. */
fun find(activity: Activity, text: String): View = find(activity.window.decorView, text)!!

private fun find(view: View, text: String): View? = when {
    view.visibility != View.VISIBLE -> null
    view is TextView && view.text.toString() == text -> view
    // The search goes depth first and stops at the first match.
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** The visible views with [id], in order. */
fun views(activity: Activity, id: Int): List<View> = views(activity.window.decorView, id)

fun views(view: View, id: Int): List<View> = when {
    view.visibility != View.VISIBLE -> emptyList()
    // Once a view matches, the search does not look inside it.
    view.id == id -> listOf(view)
    view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), id) }
    else -> emptyList()
}

/**
 * Every visible view with this id must be a TextView, or the cast throws.
 */
fun textsOf(activity: Activity, id: Int) = views(activity, id).map { (it as TextView).text.toString() }

/** The list row (a RecyclerView's child) that holds [view]. */
fun row(view: View): View = if (view.parent is android.support.v7.widget.RecyclerView) view else row(view.parent as View)
