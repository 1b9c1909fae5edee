/*
 * Tests of the request layer. Event reads the server's JSON envelope, and RequestCache turns a
 * numbered ApiRequest into an OkHttp call on a WebApi path with channel=Android added.
 * EventDispatcher hands the answer to the observers registered under the request's hash code. A
 * request that is still pending is not sent a second time, and once it is answered it can go out
 * again.
 */
package unnamed

import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.until
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestLayerTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun eventReadsTheServerEnvelopes() {
        // Status 0 is success. The data array comes back as its JSON text, and the two extra
        // fields are read with typed getters.
        val ok = Event(1, """{"status":0,"message":"好","data":[1,2],"additional_data":"7","add_data":2.5}""", 0)
        assertTrue(ok.isSuccess())
        assertEquals("[1,2]", ok.getData())
        assertEquals("7", ok.getAdditionalData<String>())
        assertEquals(2.5, ok.getAddData<Double>()!!, 0.0)

        val refused = Event(1, """{"status":3,"message":"验证码错误"}""", 0)
        assertFalse(refused.isSuccess())
        assertEquals(3, refused.parseState())
        assertEquals("验证码错误", refused.getMessage())

        val quiet = Event(1, """{"status":115,"message":"未登录"}""", 0)
        // With status 115 the server's message is suppressed rather than passed on.
        assertEquals("", quiet.getMessage())
        // a whole-body answer with both "state" and "status" (logistics) counts as success
        assertTrue(Event(1, """{"state":"3","status":"200","data":[]}""", 0).isSuccess())
        assertTrue(Event(1, "plain text", 0).isSuccess())
        // A body that is not JSON counts as success unless the event is built with the error
        // state.
        assertFalse(Event(1, "plain text", Event.getErrorState()).isSuccess())
    }

    @Test
    fun eachRequestNumberGoesToItsPathWithChannel() {
        // The helper cancels the call and clears it from RequestCache; otherwise the next equal
        // request would still be pending and sendRequest would return null.
        fun sent(request: ApiRequest): okhttp3.Request {
            val call = RequestCache.sendRequest(request)!!
            call.cancel()
            RequestCache.cancel(request)
            return call.request()
        }
        val base = backend.server.baseUrl() + "WebApi/"
        val login = sent(ApiRequest(7).withParams("SMSCode" to "1", "UserName" to "13800000000"))
        assertEquals("GET", login.method())
        assertEquals(base + "UserManager/LoginWithSMS", login.url().toString().substringBefore('?'))
        assertEquals("13800000000", login.url().queryParameter("UserName"))
        assertEquals("Android", login.url().queryParameter("channel"))
        assertEquals(base + "AuthManager/SendSMS", sent(ApiRequest(47).withParams("mobile" to "1")).url().toString().substringBefore('?'))
        // The second ApiRequest argument is appended to the path, so 48 with 5 gives
        // GoodsDetail/5.
        assertEquals(base + "ShopManager/GoodsDetail/5", sent(ApiRequest(48, 5).withParams("token" to "t")).url().toString().substringBefore('?'))
        assertEquals(base + "Public/ShareGoodsText/9", sent(ApiRequest(4, 9)).url().toString().substringBefore('?'))
        assertEquals(base + "ConfigManager/AndroidVersionInfo", sent(ApiRequest(81)).url().toString().substringBefore('?'))
        assertEquals(base + "TradeManager/CancelOrder", sent(ApiRequest(67).withParams("order_id" to "1")).url().toString().substringBefore('?'))
        val refresh = sent(ApiRequest(74).withParams("token" to "t"))
        assertEquals("POST", refresh.method())
        // For a POST the URL has no query; the parameters and the channel go into the form body
        // read below.
        assertEquals(base + "Game/Refresh", refresh.url().toString())
        val body = Buffer().also { refresh.body()!!.writeTo(it) }.readUtf8()
        assertTrue(body, body.contains("channel=Android") && body.contains("token=t"))
    }

    @Test
    fun aPendingRequestIsNotSentTwiceAndItsAnswerReachesItsObserver() {
        val request = ApiRequest(47).withParams("mobile" to "13800000001")
        val events = mutableListOf<Event>()
        val others = mutableListOf<Event>()
        assertTrue(RequestCache.sendRequest(request) != null)
        // A newly built request with the same number and parameters counts as the same pending
        // request, so it is not sent.
        assertNull(RequestCache.sendRequest(ApiRequest(47).withParams("mobile" to "13800000001")))
        EventDispatcher.addObserver(object : EventObserver {
            override fun onEvent(event: Event) { events.add(event) }
        }, request.hashCode())
        // The observer keyed by a request that differs only in mobile gets no event.
        EventDispatcher.addObserver(object : EventObserver {
            override fun onEvent(event: Event) { others.add(event) }
        }, ApiRequest(47).withParams("mobile" to "13800000002").hashCode())
        until { events.isNotEmpty() }
        assertEquals(1, events.size)
        assertTrue(events[0].isSuccess())
        assertTrue(others.isEmpty())
        // once answered, the same request goes out again
        assertTrue(RequestCache.sendRequest(ApiRequest(47).withParams("mobile" to "13800000001")) != null)
    }
}
