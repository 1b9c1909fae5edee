/*
 * The user's profile as Jackson reads it, plus two derived properties. avatar gives a picture
 * address only when avatarId is above 0, so both null and 0 give null. sexName turns sex into a
 * label. Both are recomputed on each read, and @get:JsonIgnore keeps them out of JSON.
 */
package cn.talnotix.renrenli.entities

import cn.talnotix.renrenli.common.AppUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The user's profile (UserManager/UserInfo). Unknown keys are skipped; missing ones keep the
 * empty defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UserInfo {
    /**
     * An absent key keeps "", so nickname can be empty.
     */
    @JsonProperty("nick_name")
    var nickname: String = ""

    @JsonProperty("phone")
    var phone: String = ""

    /**
     * MALE, FEMALE, or 0 when not set.
     */
    @JsonProperty("sex")
    var sex: Int = defaultSex()

    /**
     * Picture id of the avatar; 0 means the user has none.
     */
    @JsonProperty("head_pic")
    var avatarId: Long? = null

    /**
     * Picture address of the avatar, or null when the user has none.
     */
    @get:JsonIgnore
    val avatar: String?
        get() = avatarId?.takeIf { it > 0 }?.let { AppUtils.getPictureUrl(it) }

    /**
     * For example, sex 1 gives 男, sex 2 gives 女, and 0 or any other value gives 未填写.
     */
    @get:JsonIgnore
    val sexName: String
        get() = if (sex == MALE) "男" else if (sex == FEMALE) "女" else "未填写"

    companion object {
        const val MALE = 1
        const val FEMALE = 2

        /**
         * A new account has no sex set.
         */
        @JvmStatic
        fun defaultSex(): Int = 0
    }
}
