/*
 * Base ViewModel for the presenters. attach keeps the application context and the stored token.
 * request sends an ApiRequest through RequestCache and registers an observer with EventDispatcher
 * under the request's hash code. When the event arrives, the observer removes every observer under
 * that key, then calls either the success action or the error handler.
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.ViewModel
import android.content.Context
import unnamed.ApiRequest
import unnamed.Event
import unnamed.EventDispatcher
import unnamed.EventObserver
import unnamed.RequestCache
import unnamed.TokenStore

/**
 * Base of the presenters: holds the user's token and sends requests through [RequestCache],
 * handing each answer to its success action or its error handler.
 */
open class AppPresenter : ViewModel() {

    private var context: Context? = null

    /** The user's token; while none is known, the stored one (after a login elsewhere). */
    var token: String = ""
        get() = if (field == "") TokenStore.getToken(context) else field

    /** Takes the stored token of the user. */
    fun attach(context: Context?) {
        // Only the application context is kept, so the ViewModel, which can outlive its screen,
        // never holds an activity.
        this.context = context?.applicationContext
        // The token is read once here; after that, the getter falls back to TokenStore only while
        // the field is "".
        token = TokenStore.getToken(context)
    }

    /**
     * A request that is still pending is not sent again: its one answer reaches every caller.
     * The error handler gets the HTTP code, the status of the answer and its message.
     */
    fun request(request: ApiRequest, action: (Event) -> Unit, errorHandler: ((Int, Int, String) -> Unit)?) {
        RequestCache.sendRequest(request)
        // The observer key is the request's hash code, so requests with equal hash codes share one
        // key and one answer.
        val key = request.hashCode()
        EventDispatcher.addObserver(object : EventObserver {
            override fun onEvent(event: Event) {
                // All observers of this key are removed before the callbacks run, so each is
                // called once. A callback that sends the request again registers a new observer.
                EventDispatcher.removeObservers(key)
                if (event.isSuccess()) {
                    action(event)
                } else {
                    // With a null errorHandler, a failed answer reaches no one.
                    errorHandler?.invoke(event.httpCode, event.parseState(), event.getMessage())
                }
            }
        }, key)
    }
}
