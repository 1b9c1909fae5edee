/*
 * One area zone with string ids. A tree built from these records must match parentId against id as
 * text, with "0" marking the top level.
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One zone of the area tree (Public/zonecode). Top-level zones have parentId "0"; the children of
 * a zone are the zones whose parentId is its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SimpleAddress {
    /**
     * An absent id or parentId reads as "", which equals neither "0" nor any id that was sent.
     */
    @JsonProperty("id")
    var id: String = ""

    @JsonProperty("parentId")
    var parentId: String = ""

    @JsonProperty("name")
    var name: String = ""

    @JsonProperty("code")
    var code: String = ""
}
