/*
 * Sends each ApiRequest unless a call with the same hash is still pending, and turns its outcome
 * into an Event. sendRequest stores the started HttpCall under command.hashCode(). RequestCallback
 * drops that entry when the call ends, wraps the body or failure in an Event whose id is that
 * hash, and dispatches it under the same key. Observers must therefore register with
 * EventDispatcher under the command's hash code.
 */
package unnamed

import android.util.SparseArray
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

//请求缓存类
object RequestCache {
    private val cache = SparseArray<HttpCall<String>>()

    //cache 用于将动态的请求变为静态保存
    //如果发送的请求通过hashcode去cache中获取已经存在的HttpCall对象

    /**
     * 对请求以 hashcode 为键值进行缓存对同一个请求,直到请求的元素之前,不会进行新的请求
     * 以添加 `channel:Android` 的参数
     *
     *
     * */
    fun sendRequest(command: ApiRequest): HttpCall<String>? {
        // A repeat of a request that is still pending returns null and sends nothing, so callers
        // must allow for null.
        if (cache[command.hashCode()] != null) return null
        command["channel" to "Android"]

        val httpCall = executeRequest(command.service(), command.action(), command.params(), RequestCallback(command))
        cache.put(command.hashCode(), httpCall)

        return httpCall
    }

    fun clear() = cache.clear()

    fun cancel(command: ApiRequest) {
        // Only forgets the entry so that an equal request may be sent again; the HttpCall itself
        // keeps running.
        cache.remove(command.hashCode())
    }

    /**
     * 请求回调类
     * 处理请求出错的情况
     * 封装请求结果为 [Event] 并返回 ===> [EventDispatcher]
     */
    internal class RequestCallback(val command: ApiRequest) : HttpCallback<String> {
        /**
         * Both callbacks remove the entry before dispatching, so an observer may resend the same
         * request from inside onEvent.
         */
        override fun onFailure(call: HttpCall<String>?, e: Throwable?) {
            //disconnect problems
            cancel(command)

            // A null throwable takes the else branch. These texts aren't JSON, so getData returns
            // empty and observers find the text only in content.
            when (e) {
                is SocketTimeoutException -> {
                    EventDispatcher.dispatch(command.hashCode(), Event(command.hashCode(), "网络连接不通畅",
                            Event.getErrorState()))
                }
                is UnknownHostException -> {
                    // Only host and connect failures set a code, 400 and 500; timeouts and unknown
                    // errors keep the default 200.
                    EventDispatcher.dispatch(command.hashCode(),
                            Event(command.hashCode(), "网络不可用",
                                    Event.getErrorState(), 400))
                }
                is ConnectException -> {

                    EventDispatcher.dispatch(command.hashCode(),
                            Event(command.hashCode(), "网络连接失败",
                                    Event.getErrorState(), 500))
                }
                else -> {

                    EventDispatcher.dispatch(command.hashCode(),
                            Event(command.hashCode(), "未知错误",
                                    Event.getErrorState()))
                }
            }
        }

        override fun onResponse(call: HttpCall<String>?, response: HttpResponse<String>?) {
            //clear the command from our cache
            cancel(command)

            //analysis the response
            //if the response do not have 2** response code .we
            //got the [Event] with the error state [Event.getErrorState]

            if (response != null && response.isSuccessful()) {
                val responseData = response.body() ?: ""
                val successEvent = Event(command.hashCode(), responseData, Event.getSuccessState())

                EventDispatcher.dispatch(command.hashCode(), successEvent)
            } else {
                // Unsuccessful or null responses also keep httpCode 200. The error body text, or
                // an empty string, becomes content with the error state.
                val errorEvent = Event(command.hashCode(), response?.errorBody()?.string() ?: "", Event.getErrorState())
                EventDispatcher.dispatch(command.hashCode(), errorEvent)
            }
        }
    }

}
