/*
 * Undoes popup dimming: when the popup closes, it sets the owning activity window's alpha back to
 * 1.0 and reapplies the attributes.
 */
package cn.talnotix.renrenli.views

import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.PopupWindow

internal class WindowDimResetListener(private val activity: AppCompatActivity) :
    PopupWindow.OnDismissListener {

    override fun onDismiss() {
        val lp = activity.window.attributes
        lp.alpha = 1.0f
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window.attributes = lp
    }
}
