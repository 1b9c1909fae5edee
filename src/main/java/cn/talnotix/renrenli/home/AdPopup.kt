/*
 * Shows a floating ad popup over the current activity for each entry in the "infoArray" of the
 * given JSON. The constructor parses every entry and calls showFloatingAd, which inflates a view
 * and adds it straight to the activity's WindowManager. Two private listeners then take the view
 * back out of the window. Dismissing removes it only. Tapping elsewhere also opens the entry's
 * "content" string as a URL in a WebFragment. The context must be an AppActivity, because both the
 * popup and the web navigation use it as one.
 */
package cn.talnotix.renrenli.home

import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.WebFragment
import org.json.JSONException
import org.json.JSONObject

/**
 * A missing "infoArray", or an entry lacking "title", "content" or a numeric "pic", makes the JSON
 * getters throw JSONException out of the constructor.
 */
class AdPopup @Throws(JSONException::class) constructor(private val context: Context, content: JSONObject?) {
    init {
        val infoAdArray = content?.getJSONArray("infoArray")
        // A null content gives a length of 0, so the loop never runs and the !! below cannot be
        // reached with a null array.
        val length = infoAdArray?.length() ?: 0

        for (i in 0 until length) {
            val adObj = infoAdArray!!.getJSONObject(i)
            val title = adObj.getString("title")
            val adContent = adObj.getString("content")
            val picId = adObj.getLong("pic")

            // Each entry adds its own window view, so several entries stack as separate centered
            // popups.
            showFloatingAd(title, adContent, picId)
        }

    }

    fun showFloatingAd(title: String, content: String, pictureId: Long) {
        // The cast throws ClassCastException if the popup was built with a context that is not an
        // AppActivity.
        val context = context as AppActivity
        val window = context.windowManager
        val wm = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION)
        wm.height = WindowManager.LayoutParams.WRAP_CONTENT
        wm.width = WindowManager.LayoutParams.MATCH_PARENT
        wm.format = PixelFormat.TRANSLUCENT
        wm.dimAmount = 0.5f
        // FLAG_DIM_BEHIND together with dimAmount 0.5 darkens the activity behind the popup to
        // half strength.
        wm.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        wm.gravity = Gravity.CENTER
        val view = context.layoutInflater.inflate(R.layout.ad_popup_window, null)
        val adImageView = view?.findViewById<ImageView>(R.id.ad_image)
        val dismissButton = view?.findViewById<ImageView>(R.id.dismiss_ad)
        val descTxt = view?.findViewById<TextView>(R.id.ad_desc)

        descTxt?.text = title

        AppUtils.loadImageFromUrl(AppUtils.getPictureUrl(pictureId), adImageView)

        dismissButton?.setOnClickListener(PopupDismissListener(window, view))
        // The dismiss icon is raised above the ad image so that it stays visible and takes its own
        // taps.
        dismissButton?.bringToFront()
        // The whole popup is clickable, so a tap anywhere except the dismiss icon opens the ad.
        view?.setOnClickListener(PopupOpenWebListener(window, view, content, context))

        window.addView(view, wm)
    }

    private class PopupDismissListener(private val windowManager: WindowManager, private val popupView: View?) : View.OnClickListener {

        override fun onClick(v: View?) {
            // removeViewImmediate takes the popup out of the window synchronously, before onClick
            // returns.
            windowManager.removeViewImmediate(popupView)
        }
    }

    private class PopupOpenWebListener(private val windowManager: WindowManager, private val popupView: View?, private val content: String, private val activity: AppActivity) :
            View.OnClickListener {
        override fun onClick(v: View?) {
            // The popup is removed before the fragment starts, so the web page is not shown
            // underneath it.
            windowManager.removeViewImmediate(popupView)
            val args = Bundle()
            args.putString("url", content)
            activity.startFragment(WebFragment::class, bundle = args)
        }
    }
}
