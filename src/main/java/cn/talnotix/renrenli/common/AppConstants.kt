/*
 * Holds shared integer constants; the two JvmStatic properties are publicly readable but settable
 * only inside this object.
 */
package cn.talnotix.renrenli.common

object AppConstants {

    private const val ERROR_STATUS = 1
    const val LOGIN_EXPIRED_STATUS = 98

    @JvmStatic
    var noMoreDataStatus: Int = 115
        private set

    @JvmStatic
    var errorStatus: Int = ERROR_STATUS
        private set
}
