/*
 * Holds one balance change read from JSON: its amount, a remark, and a raw timestamp string that
 * addTime parses into a Date each time it is read.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.text.SimpleDateFormat
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * 余额记录
 */
class BalanceRecord {
    @JsonProperty("money")
    val money = 0.0

    @JsonProperty("addtime")
    private val addtime = ""

    @JsonProperty("remark")
    val remark = ""

    val addTime: Date
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // Uses the default time zone; an empty or malformed addtime throws ParseException.
            return format.parse(addtime)
        }
}
