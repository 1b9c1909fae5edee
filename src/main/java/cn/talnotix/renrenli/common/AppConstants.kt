package cn.talnotix.renrenli.common

object AppConstants {

    private const val DEFAULT_FLAG = 1
    private const val SPECIAL_CODE = 98

    /**
     * Setters are private, so other code can only read these values.
     */
    @JvmStatic
    var appCode: Int = 115
        private set

    @JvmStatic
    var channel: Int = DEFAULT_FLAG
        private set
}
