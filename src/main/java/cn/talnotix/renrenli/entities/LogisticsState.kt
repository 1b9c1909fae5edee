/*
 * Holds one tracking step's text and raw time; getTime turns the raw time into display form.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.text.SimpleDateFormat
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
//物流状态信息
class LogisticsState {
    @JsonProperty("context")
    private var context = ""

    @JsonProperty("time")
    private var time = ""

    fun getContext(): String {
        return context
    }

    fun setContext(context: String) {
        this.context = context
    }

    fun getTime(): String {
        // An empty time yields the current moment rather than a parse failure.
        return if ("" == time) SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()) else {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val date = format.parse(time)
            // Re-patterning the same formatter replaces the T separator with a space; other text
            // that cannot be parsed throws ParseException.
            format.applyPattern("yyyy-MM-dd HH:mm:ss")
            format.format(date)
        }
    }
}
