/*
 * Tints an Activity's status bar in a way that depends on the Android version, optionally
 * darkening the colour through applyAlpha. From Marshmallow on, it sets the window colour and
 * requests light-status-bar icons. On Lollipop it sets the colour directly. On KitKat it makes the
 * bar translucent, places a coloured View of the bar's height in the decor view, and pads the
 * content below it. Every call also tries the MIUI dark-icon flag.
 */
package cn.talnotix.renrenli.common

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import cn.talnotix.renrenli.R

private val DEFAULT_CODE = 112
private val UNSET_VALUE = -123
private val SECONDARY_ID = R.id.status_bar_secondary
/**
 * This id is given to the KitKat status bar view, so later calls find and recolour it instead of
 * adding another.
 */
private var statusBarViewId = R.id.systembar

/**
 * Scales each RGB channel by 1 - alpha/255 and forces full opacity, while alpha 0 returns the
 * colour untouched. For example, 0xFF3366 with alpha 51 gives weight 0.8 and channels 204, 41 and
 * 82, which is 0xFFCC2952.
 */
private fun applyAlpha(color: Int, alpha: Int): Int {
    if (alpha == 0) {
        return color
    }
    val weight = 1 - alpha / 255f
    val a = 0xFF
    val r = ((color shr 16 and 0xFF) * weight + 0.5).toInt()
    val g = ((color shr 8 and 0xFF) * weight + 0.5).toInt()
    val b = ((color shr 0 and 0xFF) * weight + 0.5).toInt()

    return a shl 24 or (r shl 16) or (g shl 8) or b
}

private fun getStatusBarHeight(context: Context): Int {
    // Reads the platform's own status bar height resource by name, in pixels.
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    val height = context.resources.getDimensionPixelSize(id)
    return height
}


private fun adjustContentView(activity: Activity) {
    val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup
    val count = contentView.childCount
    for (i in 0..count - 1) {
        val child = contentView.getChildAt(i)
        if (child is ViewGroup) {
            // Each content root pads itself for the translucent status bar, so it does not sit
            // underneath the coloured view.
            child.fitsSystemWindows = true
            child.clipToPadding = true
        }
    }
}

fun Activity.setStatusBarColor(color: Int) {
    // Alpha 0 applies the colour unchanged.
    applyStatusBar(color, 0)
}


fun Activity.applyStatusBar(color: Int, alpha: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Assigning replaces all other system UI flags with the light-status-bar flag, which gives
        // dark icons.
        decorView.systemUiVisibility = option
        window.statusBarColor = applyAlpha(color, alpha)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // This branch does not switch to dark icons, so a white bar would hide the white icons and
        // black is used instead.
        if (color == Color.WHITE) {
            window.statusBarColor = Color.BLACK
        } else {
            window.statusBarColor = applyAlpha(color, alpha)
        }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decor = window.decorView
        val parent = decor as ViewGroup
        val v = parent.findViewById<View>(statusBarViewId)
        if (v != null) {
            // A view that was hidden is shown again before it is recoloured.
            if (v.visibility == View.GONE) {
                v.visibility = View.VISIBLE
            }
            v.setBackgroundColor(applyAlpha(color, alpha))
        } else {
            parent.addView(createStatusBarView(this, color, alpha))
        }


        adjustContentView(this)
    }


    // This runs on every API level, including below KitKat, where nothing else is changed.
    setDarkStatusIcon(true)
}

// MIUI only: toggles dark status bar icons through the window's setExtraFlags via reflection
fun Activity.setDarkStatusIcon(dark: Boolean) {
    val clazz = window.javaClass
    try {
        val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
        val darkModeFlag = field.getInt(layoutParams)
        val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        // The second argument is the mask, so dark sets the flag and false clears only that bit.
        // Where the MIUI class is absent, the lookup throws and the exception is only printed.
        extraFlagField.invoke(window, if (dark) darkModeFlag else 0, darkModeFlag)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}


private fun createStatusBarView(activity: Activity, color: Int, alpha: Int): View {
    val statusBarView = View(activity)
    // The height matches the system status bar, so the view covers exactly the translucent area.
    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
    statusBarView.layoutParams = params
    statusBarView.setBackgroundColor(applyAlpha(color, alpha))
    statusBarView.id = statusBarViewId

    return statusBarView
}

/**
 * The status bar helpers above, for callers that name them through StatusBarHelper.
 */
object StatusBarHelper {
    fun setStatusBarColor(activity: Activity, color: Int) = activity.setStatusBarColor(color)
}

