/*
 * Holds a shipment's tracking response: the company and number as strings, and the tracking steps
 * that LogisticsParser decodes from the data key.
 */
package cn.talnotix.renrenli.entities

import cn.talnotix.renrenli.parser.LogisticsParser

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonIgnoreProperties(ignoreUnknown = true)
//物流信息
class LogisticsInfo {
    @JsonProperty("condition")
    private val condition = ""

    @JsonProperty("ischeck")
    private val ischeck = ""

    @JsonProperty("com")
    val company = ""

    @JsonProperty("nu")
    private val number = ""

    /**
     * lateinit: if no data key was deserialized, reading states throws
     * UninitializedPropertyAccessException.
     */
    @JsonProperty("data")
    @JsonDeserialize(using = LogisticsParser::class)
    lateinit var states :List<LogisticsState>
}
