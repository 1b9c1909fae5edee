/*
 * Context and View helpers for toasts, the dialer, a share sheet, the keyboard, a login gate, the
 * local IPv4 address and a device id. showDialogWithCover loads a bitmap with Glide and passes it
 * on to showRecommendDialog. ensureLoggedIn reads the token from TokenStore. deviceId reads its id
 * from TokenStore and writes a new one back, so later reads get the same value. The AndroidUtils
 * object repeats the helpers as functions that take the receiver as their first argument.
 */
package cn.talnotix.renrenli.extend

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.ShareItem
import cn.talnotix.renrenli.extend.deviceId as deviceCode
import cn.talnotix.renrenli.my.LoginFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

import unnamed.TokenStore

/**
 * Returns the first IPv4 address that is not loopback, in interface enumeration order, or an empty
 * string when there is none.
 */
val Context.localIp: String
    get() {
        val enumeration = NetworkInterface.getNetworkInterfaces()
        while (enumeration.hasMoreElements()) {
            val ni = enumeration.nextElement()
            val addresses = ni.inetAddresses
            while (addresses.hasMoreElements()) {
                val address = addresses.nextElement()
                if (address is Inet4Address && !address.isLoopbackAddress)
                    return address.hostAddress ?: ""
            }
        }
        return ""
    }

/**
 * Shows a short centered toast with white text on bg_tips; a null or empty sequence shows nothing.
 */
fun Context.showToast(sequence: CharSequence?) {
    sequence?.let {
        if ("" == it) return@let

        Toast.makeText(this, SpannableStringBuilder(it).apply {
            setSpan(ForegroundColorSpan(Color.WHITE), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }, Toast.LENGTH_SHORT).apply {
            // A plain text toast may have no view of its own (targetSdk 30+, Robolectric): then it keeps its look.
            view?.setBackgroundResource(R.drawable.bg_tips)
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }
}

/**
 * Same as showToast, but on bg_warning_tips.
 */
fun Context.showWarningToast(sequence: CharSequence?) {
    sequence?.let {
        if ("" == it) return@let

        Toast.makeText(this, SpannableStringBuilder(it).apply {
            setSpan(ForegroundColorSpan(Color.WHITE), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }, Toast.LENGTH_SHORT).apply {
            view?.setBackgroundResource(R.drawable.bg_warning_tips)
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }
}

/**
 * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the call.
 * NEW_TASK lets a context that is not an Activity start it.
 */
fun Context.dialPhone(phone: String) {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

/**
 * Same intent as dialPhone, with a fixed default number.
 */
fun Context.callPhone(phone: String = "4000000000") {
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

/**
 * The sheet's RecyclerView shows ShareItem's entries in a three-column grid.
 */
fun Context.showRecommendDialog(title: String, content: String, link: String, bitmap: Bitmap?, bundle: Bundle? = null) {
    BottomSheetDialog(this).apply {
        val view = layoutInflater.inflate(R.layout.dialog_recommend, null)
        view.findViewById<RecyclerView>(R.id.rvOptions).apply {
            layoutManager = GridLayoutManager(this@showRecommendDialog, 3)
            adapter = ShareItem(title, content, link, bitmap, bundle)
        }
        setContentView(view)
    }.show()
}

fun Context.showDialogWithCover(title: String, content: String, link: String, cover: String) {
    // The dialog opens only once the cover bitmap has arrived. submit() runs the request with no
    // view target.
    Glide.with(this).asBitmap().load(cover).listener(object : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            // A null message shows no toast. Returning false leaves Glide's own failure handling
            // in place.
            showToast(e?.message)
            return false
        }

        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            showRecommendDialog(title, content, link, resource)
            return true
        }
    }).submit()
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/**
 * With a non-empty token it runs function and returns true. Otherwise it opens LoginFragment,
 * skips function and returns false, and on that path the receiver must be an AppActivity or the
 * cast throws.
 */
fun Context.ensureLoggedIn(function: (() -> Unit)?): Boolean {
    if ("" == TokenStore.getToken(this)) {
        (this as AppActivity).startFragment(LoginFragment::class)
        return false
    }
    function?.invoke()
    return true
}

/**
 * 设备ID，未缓存时根据设备信息生成并保存
 */
val Context.deviceId: String
    get() {
        // A stored non-empty id is returned as is, so an id is generated only when none has been
        // saved.
        var deviceId = TokenStore.getDeviceId(this)
        if ("" != deviceId) return deviceId

        // The string is "35" followed by seven digits, each the length of a Build field modulo 10;
        // a 12-character BRAND, for example, adds the digit 2.
        val imei = "35${Build.BOARD.length % 10}${Build.BRAND.length % 10}${Build.CPU_ABI.length % 10}${Build.DEVICE.length % 10}${Build.MANUFACTURER.length % 10}${Build.MODEL.length % 10}${Build.PRODUCT.length % 10}"
        try {
            // The high 64 bits come from this string's hash and the low 64 bits from the hash of
            // Build.SERIAL, read by reflection. Each Int hash is sign-extended, so the top 32 bits
            // of each half are all zeros or all ones.
            deviceId = UUID(imei.hashCode().toLong(), Build::class.java.getField("SERIAL").get(null).toString().hashCode().toLong()).toString()
        } catch (throwable: Exception) {
            // If SERIAL can't be read, the constant "serial" is hashed instead.
            deviceId = UUID(imei.hashCode().toLong(), "serial".hashCode().toLong()).toString()
        } finally {
            // The id is saved in finally, so whichever path built it gets stored.
            TokenStore.saveDeviceId(this, deviceId)
        }
        return deviceId
    }

/**
 * The helpers above, for callers that name them through AndroidUtils.
 */
object AndroidUtils {
    /**
     * These wrappers skip a null context without doing anything.
     */
    fun showToast(context: Context?, sequence: CharSequence?) {
        context?.showToast(sequence)
    }

    fun showWarningToast(context: Context?, sequence: CharSequence?) {
        context?.showWarningToast(sequence)
    }

    fun dialPhone(context: Context?, phone: String) {
        context?.dialPhone(phone)
    }

    fun callPhone(context: Context?) {
        context?.callPhone()
    }

    fun showRecommendDialog(context: Context, title: String, content: String, link: String, bitmap: Bitmap?, bundle: Bundle? = null) =
            context.showRecommendDialog(title, content, link, bitmap, bundle)

    fun showDialogWithCover(context: Context, title: String, content: String, link: String, cover: String) =
            context.showDialogWithCover(title, content, link, cover)

    fun hideKeyboard(view: View) = view.hideKeyboard()

    /**
     * deviceCode is the import alias of the deviceId property.
     */
    fun getDeviceId(context: Context): String = context.deviceCode

    fun getLocalIp(context: Context): String = context.localIp
}

