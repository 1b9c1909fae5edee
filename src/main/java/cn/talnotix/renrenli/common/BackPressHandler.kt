/*
 * Lets a fragment take the back key itself; handleBackPress returns true when it has used the
 * press.
 */
package cn.talnotix.renrenli.common

/**
 * AppUtils.backPressHandledBy accepts only fragments implementing this.
 */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
