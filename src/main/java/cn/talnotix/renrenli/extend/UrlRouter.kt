/*
 * Routes a URL behind the login gate. A URL containing "game" in any case opens the game page, one
 * ending in "sortofgoods" clicks HomeActivity's sort tab, and any other URL opens WebFragment. A
 * null activity does nothing.
 */
package cn.talnotix.renrenli.extend

import android.os.Bundle
import android.widget.RadioButton

import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.common.WebFragment

import cn.talnotix.renrenli.R

fun routeUrl(activity: AppActivity?, url: String) {
    activity?.run {
        ensureLoggedIn {
            when {
                // This check comes first, so a URL that matches both cases goes to the game page.
                url.contains("game", true) -> openGameWeb(activity, url)

                url.endsWith("sortofgoods", true) -> (activity as HomeActivity).run {
                    (getViewById(R.id.tabSort) as RadioButton).performClick()
                }

                else -> {
                    val args = Bundle().apply { putString("url", url) }
                    activity.startFragment(WebFragment::class, bundle = args)
                }
            }
        }
    }
}
