/*
 * Builds URLs that carry the token and opens the game web page once login is confirmed.
 */
package cn.talnotix.renrenli.extend

import android.content.Context
import android.os.Bundle

import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.game.GameWebFragment

import java.net.URLEncoder

import unnamed.TokenStore

/**
 * The token is URL-encoded as UTF-8 and added after "?".
 */
fun appendToken(context: Context?, s: String?): String =
        "$s?token=${URLEncoder.encode(TokenStore.getToken(context), "utf-8")}"

/**
 * Opens GameWebFragment with the url and hasToolbar set to true; a null activity does nothing.
 */
fun openGameWeb(activity: AppActivity?, url: String? = "https://mall.example/#/gamearea") {
    activity?.ensureLoggedIn {
        val args = Bundle().apply {
            putString("url", url)
            putBoolean("hasToolbar", true)
        }
        activity.startFragment(GameWebFragment::class, bundle = args)
    }
}
