/*
 * Wraps one request result as raw response text, a passed state, a request key and an HTTP code.
 * Every accessor parses content as JSON again and swallows failures, returning an empty string,
 * null or a fixed fallback text. Success needs both the passed state and the state parsed from
 * content to equal 0.
 */
package unnamed

import cn.talnotix.renrenli.common.AppConstants
import org.json.JSONArray
import org.json.JSONObject

/**
 * class Event represent for an api request response
 * call it [EventState]
 * 表示事件内容
 * @param eventId hashcode about the http request
 * @param content request result
 * @param state the request result state
 *
 *
 */
class Event(private val eventId: Int, val content: String, private val state: Int, val httpCode: Int = 200) {

    /**
     * Event的状态标记
     */
    companion object EventState {
        /**
         * 0 and 1 are the only states built here, but parseState may also return any integer
         * status found in content.
         */
        private val stateSuccess = 0
        private var stateError = 1

        fun getSuccessState(): Int = stateSuccess

        fun getErrorState(): Int = stateError
    }

    fun isSuccess(): Boolean {
        // httpCode plays no part here; a body like {"status":2} fails even when the transport
        // state was success.
        return EventState.getSuccessState() == parseState() && EventState.getSuccessState() == state
    }

    /**
     * 解析返回状态
     */
    fun parseState(): Int {
        try {
            val eventJsonObject = JSONObject(content)
            // Having both state and status keys counts as success whatever their values. With
            // status alone, its integer is returned, so {"status":1} gives 1.
            return if (eventJsonObject.has("state") && eventJsonObject.has("status")) {
                EventState.getSuccessState()
            } else if (eventJsonObject.has("status")) {
                eventJsonObject.getInt("status")
            } else if (content.contains("错误", true)) {
                EventState.getErrorState()
            } else {
                EventState.getSuccessState()
            }

        } catch (e: Exception) {
            // Non-JSON content lands here as success. That includes the plain failure texts from
            // RequestCache and a status that isn't an integer.
            return EventState.getSuccessState()
        }

    }

    fun getMessage(): String {
        return if (AppConstants.noMoreDataStatus == parseState()) {
            ""
        } else {
            try {
                JSONObject(content).getString("message")
            } catch (e: Exception) {
                return "出现错误"
            }
        }
    }

    fun getData(): String {
        return try {
            JSONObject(content).getString("data")
        } catch (e: Exception) {
            return ""
        }
    }

    fun getDataObject(): JSONObject? {
        return try {
            JSONObject(content).getJSONObject("data")
        } catch (e: Exception) {
            null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Event) return false

        if (eventId != other.eventId) return false
        if (content != other.content) return false
        if (state != other.state) return false
        return httpCode == other.httpCode
    }

    fun getDataArray(): JSONArray? {
        return try {
            JSONObject(content).getJSONArray("data")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The cast to DATA is unchecked because of erasure, so a wrong type argument throws
     * ClassCastException at the caller, outside this catch.
     */
    fun <DATA> getAdditionalData(): DATA? {
        return try {
            (JSONObject(content).get("additional_data") as DATA) ?: null
        } catch (e: Exception) {
            null
        }
    }

    fun <DATA> getAddData(): DATA? {
        return try {
            (JSONObject(content).get("add_data") as DATA) ?: null
        } catch (e: Exception) {
            null
        }
    }

    override fun hashCode(): Int {
        // Mixes the four fields that equals compares, using factor 31. For id 1, empty content,
        // state 0 and code 200, this gives ((1*31+0)*31+0)*31+200 = 29991.
        var result = eventId
        result = 31 * result + content.hashCode()
        result = 31 * result + state
        result = 31 * result + httpCode
        return result
    }

    override fun toString(): String {
        return "Event(id=$eventId, content=$content, state=$state, httpCode=$httpCode)"
    }


}
