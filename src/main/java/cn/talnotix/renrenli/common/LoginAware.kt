package cn.talnotix.renrenli.common

/**
 * AppUtils.isFragmentReady accepts only fragments implementing this.
 */
interface LoginAware {
    fun isLoggedIn(): Boolean
}
