/*
 * Receives a bank's name, English name and icon from JSON, ignoring unknown keys; the icon has no
 * public accessor.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * 银行信息
 */
class BankInfo {
    @JsonProperty("bank_icon")
    private val bankIcon = ""

    @JsonProperty("bank_name")
    val bankName = ""

    @JsonProperty("bank_en")
    val bankEn = ""
}
