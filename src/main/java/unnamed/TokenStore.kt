/*
 * Keeps the session in one private preferences file, reached anew through whatever context each
 * call gets. A null context makes every write do nothing and every read return its default. Writes
 * use apply(), so reads see them at once while they reach the disk in the background.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The session kept on the device: token, user id (the invite code), phone, device id, the saved
 * web page, and the ids of the game and coin-area categories. Absent values read as "" or 0.
 */
object TokenStore {

    private fun prefs(context: Context?): SharedPreferences? =
            context?.getSharedPreferences("token_store", Context.MODE_PRIVATE)

    /**
     * The ?: covers a null context; a missing key already returns the "" default.
     */
    private fun get(context: Context?, key: String): String = prefs(context)?.getString(key, "") ?: ""

    private fun put(context: Context?, key: String, value: String?) {
        // A null value is stored as "", so it reads back the same as a key that was never written.
        prefs(context)?.edit()?.putString(key, value ?: "")?.apply()
    }

    fun getToken(context: Context?): String = get(context, "token")

    fun saveToken(context: Context?, token: String?) = put(context, "token", token)

    /**
     * The token and the user id are written by two separate edits, token first.
     */
    fun saveToken(context: Context?, token: String, userId: String) {
        saveToken(context, token)
        put(context, "userId", userId)
    }

    /**
     * Reads the value that saveToken stored as userId.
     */
    fun getCode(context: Context?): String = get(context, "userId")

    fun getPhone(context: Context?): String = get(context, "phone")

    fun savePhone(context: Context?, phone: String) = put(context, "phone", phone)

    fun getDeviceId(context: Context?): String = get(context, "deviceId")

    fun saveDeviceId(context: Context?, deviceId: String) = put(context, "deviceId", deviceId)

    fun getSavedUrl(context: Context?): String = get(context, "url")

    fun saveUrl(context: Context?, url: String) = put(context, "url", url)

    /** Logging out forgets the user; the device id and the category ids stay. */
    fun clear(context: Context?) {
        // The saved url and the gameShare and overlayShown flags also survive.
        prefs(context)?.edit()?.remove("token")?.remove("userId")?.remove("phone")?.apply()
    }

    fun isGameShare(context: Context?): Boolean = prefs(context)?.getBoolean("gameShare", false) ?: false

    fun setGameShare(context: Context?, gameShare: Boolean) {
        prefs(context)?.edit()?.putBoolean("gameShare", gameShare)?.apply()
    }

    fun isOverlayShown(context: Context?): Boolean = prefs(context)?.getBoolean("overlayShown", false) ?: false

    /**
     * Only ever writes true, and clear() leaves it in place, so once set the flag stays for the
     * life of the preferences file.
     */
    fun setOverlayShown(context: Context?) {
        prefs(context)?.edit()?.putBoolean("overlayShown", true)?.apply()
    }

    /** Stores the id of the game category (ConfigManager/GameArea). */
    fun setGameSortId(context: Context?, gameSortId: Long) {
        prefs(context)?.edit()?.putLong("gameSortId", gameSortId)?.apply()
    }

    /**
     * 0 when the id was never stored or the context is null.
     */
    fun getGameSortId(context: Context?): Long = prefs(context)?.getLong("gameSortId", 0) ?: 0

    /** Stores the id of the coin-area category (ConfigManager/GoldenCoinArea). */
    fun setAreaSortId(context: Context?, areaSortId: Long) {
        prefs(context)?.edit()?.putLong("areaSortId", areaSortId)?.apply()
    }

    fun getAreaSortId(context: Context?): Long = prefs(context)?.getLong("areaSortId", 0) ?: 0
}
