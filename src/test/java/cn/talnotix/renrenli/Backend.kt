/*
 * A JUnit rule wrapped around each test. before() starts the server and points AppUtils.BASE_URL
 * at it. after() ends the calls the app still has in flight, waits for them, stops the server and
 * clears shared state. answered() and until() let tests wait for backend answers.
 */
package cn.talnotix.renrenli

import android.os.Looper
import cn.talnotix.renrenli.common.AppUtils
import org.junit.Assert.assertTrue
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import shopstub.ShopServer
import shopstub.ShopState
import unnamed.EventDispatcher
import unnamed.RequestCache

/** Starts the stand-in shop backend for each test and points the app at it. */
class Backend : ExternalResource() {
    lateinit var server: ShopServer

    val state: ShopState get() = server.state()

    override fun before() {
        server = ShopServer.start()
        // ApiRequest's retrofit() rebuilds its client when this URL changes, so each test talks to
        // its own server.
        AppUtils.BASE_URL = server.baseUrl()
    }

    /** The app's calls to the backend that are on their way. */
    private fun calls() = ((Class.forName("unnamed.ApiRequestKt").getDeclaredField("retrofit")
            .apply { isAccessible = true }.get(null) as Retrofit?)?.callFactory() as OkHttpClient?)?.dispatcher()

    /** Lets the app's calls on their way come back, so that what the test does next is not joined to them. */
    fun answered() {
        // The count comes from the OkHttp dispatcher of the app's Retrofit, read through
        // reflection on ApiRequestKt's retrofit field; if no Retrofit exists yet, the count is
        // zero. Idling once the count is zero runs the answers that the calls posted to the main
        // looper.
        until { (calls()?.runningCallsCount() ?: 0) == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    override fun after() {
        // Calls still on their way would answer into the next test: end them here.
        calls()?.cancelAll()
        // Cancelled calls still post failure callbacks; running them here keeps them from reaching
        // the next test.
        answered()
        server.stop()
        RequestCache.clear()
        EventDispatcher.clear()
    }
}

/** Runs the main looper until [done] holds, while answers of the backend arrive. */
fun until(timeoutMs: Long = 30000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling on each pass runs the callbacks posted by finished calls before done() is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Checked after done(), so a condition that holds right at the deadline still passes.
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(5)
    }
}
