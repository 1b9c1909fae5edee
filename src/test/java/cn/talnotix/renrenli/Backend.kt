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
        AppUtils.BASE_URL = server.baseUrl()
    }

    override fun after() {
        // Calls still on their way would answer into the next test: end them here.
        val retrofit = Class.forName("unnamed.ApiRequestKt").getDeclaredField("retrofit")
                .apply { isAccessible = true }.get(null) as Retrofit?
        (retrofit?.callFactory() as OkHttpClient?)?.dispatcher()?.let { calls ->
            calls.cancelAll()
            until { calls.runningCallsCount() == 0 }
        }
        server.stop()
        RequestCache.clear()
        EventDispatcher.clear()
    }
}

/** Runs the main looper until [done] holds, while answers of the backend arrive. */
fun until(timeoutMs: Long = 30000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(5)
    }
}
