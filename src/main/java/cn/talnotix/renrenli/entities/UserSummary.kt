/*
 * Binds a username and a raw join timestamp from JSON; addTime parses that string on each read
 * using the default time zone, and throws ParseException when it is empty or malformed.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.text.SimpleDateFormat
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * 用户信息
 */
class UserSummary {
    @JsonProperty("username")
    val username = ""

    @JsonProperty("addtime")
    private val addtime = ""

    val addTime: Date
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            return format.parse(addtime)
        }
}
