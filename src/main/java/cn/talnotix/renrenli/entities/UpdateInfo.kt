/*
 * Version details as Jackson reads them. The properties are val with initialisers, and Jackson
 * writes into their fields after construction.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 版本信息. Read from the whole AndroidVersionInfo answer, so its other keys are ignored; absent
 * keys leave versionCode at 0 and the texts empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UpdateInfo {
    /**
     * Only the versionCode key sets this; an absent key leaves the initial 0.
     */
    @JsonProperty("versionCode")
    val versionCode = 0

    /**
     * The release notes as HTML.
     */
    @JsonProperty("content")
    val content = ""

    @JsonProperty("downloadUrl")
    val downloadUrl = ""
}
