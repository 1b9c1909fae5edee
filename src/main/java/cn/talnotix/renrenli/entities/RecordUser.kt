/*
 * One team member as Jackson reads it. Every property has a default, so a key the answer lacks
 * reads as 0, 0.0 or "".
 */
package cn.talnotix.renrenli.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 推荐会员：one member of the user's team (MonthRecommandUserData). type is the level 1-3;
 * activeTime 0 means not yet active; accountNo 0 means not yet authenticated. bindDate is
 * yyyy-MM-dd'T'HH:mm:ss.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RecordUser {
    @JsonProperty("type")
    var type: Int = 0

    /**
     * An absent key leaves 0, which reads the same as "not yet active".
     */
    @JsonProperty("active_time")
    var activeTime: Long = 0L

    /**
     * A Double, so the "not yet authenticated" check compares with 0.0. An absent key also leaves
     * 0.0.
     */
    @JsonProperty("account_no")
    var accountNo: Double = 0.0

    @JsonProperty("status")
    var status: Int = 0

    @JsonProperty("user_name")
    var userName: String = ""

    @JsonProperty("nick_name")
    var nickName: String = ""

    @JsonProperty("member_count")
    var memberCount: Long = 0L

    @JsonProperty("bind_date")
    var bindDate: String = ""

    @JsonProperty("money")
    var money: Double = 0.0
}
