/*
 * Builds QR code bitmaps, by default for the registration link, with a logo drawn over the centre.
 * createQrCodeAsync and createRegisterQrCode both end in encodeQrCode. It encodes the text with
 * ZXing, sizes a logo through loadLogo, and paints a row-major pixel array into an RGB_565 bitmap.
 * When the logo is a remote address, downloadFile first fetches it to a local file with Glide, and
 * that path is passed to encodeQrCode. The asynchronous path returns its result through a Handler
 * message whose obj carries the bitmap, or null.
 */
package cn.talnotix.renrenli.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentActivity
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.extend.decodeFile
import cn.talnotix.renrenli.extend.decodeResource
import cn.talnotix.renrenli.extend.ensureLoggedIn
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.File
import java.util.Hashtable
import unnamed.TokenStore

private fun loadLogo(context: Context, file: String?, width: Int, height: Int):Bitmap? {
    // The logo target is a fifth of the shorter QR side; for example, a 617 by 617 matrix gives a
    // 123 pixel square.
    var min = Math.min(width, height) / 5
    BitmapFactory.Options().inJustDecodeBounds = true

    // A null file means no custom logo, so the bundled app icon is used instead.
    return if (file == null) {
        decodeResource(context, R.drawable.icon, min, min)
    } else {
        decodeFile(file, min, min)
    }
}

fun Context.getRegisterUrl(): String {
    // The code from TokenStore becomes the last path segment after the fragment, so the link
    // depends on the stored code.
    return "https://shop.example/#/regist/${TokenStore.getCode(this)}"
}

private fun downloadFile(context: Context, url: String, action: (path: String?) -> Unit) {
    Glide.with(context)
            .asFile()
            .load(url)
            .into(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File?, transition: Transition<in File>?) {
                    action(resource?.absolutePath)
                }
            })
}

private fun encodeQrCode(context: Context, url: String, logo: String?): Bitmap? {
    var resBitmap: Bitmap? = null
    val displayMetrics = context.resources.displayMetrics
    // The side length is four sevenths of the screen width; for example, a screen 1080 pixels wide
    // gives 617.
    val qr_width = displayMetrics.widthPixels * 4 / 7
    val qr_height = qr_width
    try {

        //配置参数
        val hints = Hashtable<EncodeHintType, Any>()
        // Level H is QR's highest error correction, which lets the code stay readable with its
        // centre covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
        // A quiet zone of one module lets the code fill more of the bitmap.
        hints.put(EncodeHintType.MARGIN, 1)
        /*生成二维码*/
        val matrix = MultiFormatWriter().encode(
                url, BarcodeFormat.QR_CODE, qr_width, qr_height, hints)
        // All later indexing uses the matrix's own dimensions, not qr_width.
        var width = matrix.width
        var height = matrix.height
        val logoBitmap = loadLogo(context, logo, width, height)

        var halfW = 0
        var halfH = 0
        if (logoBitmap != null) {
            // This is the top-left corner that centres the logo; for example, (617 - 123) / 2 =
            // 247.
            halfW = (width - logoBitmap.width) / 2
            halfH = (height - logoBitmap.height) / 2
        }


        /*二维码转为一维数组，中间绘制 logo，四周留白边*/
        var pixels = IntArray(width * height)
        // Pixels within this many of the logo's edge keep color -1, which is opaque white, so the
        // logo gets a white frame over the code.
        var offset = 10
        for (x in 0..width - 1) {
            for (y in 0..height - 1) {
                var color = -1
                if (logoBitmap != null && halfW - offset <= x && x < halfW + logoBitmap.width + offset && halfH - offset <= y && y < halfH + logoBitmap.height + offset) {
                    var innerX = x - halfW
                    var innerY = y - halfH
                    if (0 <= innerX && innerX < logoBitmap.width && 0 <= innerY && innerY < logoBitmap.height) {
                        color = logoBitmap.getPixel(innerX, innerY)
                    }
                } else {
                    // Outside the logo area, each pixel mirrors the module bit.
                    color = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
                // The row-major index matches the stride of width passed to setPixels.
                pixels[y * width + x] = color
            }
        }

        // RGB_565 has no alpha channel, so any transparency in the logo's pixels is dropped.
        resBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        resBitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    } catch (e: WriterException) {
        e.printStackTrace()
    }

    return resBitmap
}

fun Context.createQrCodeAsync(action: (Bitmap?) -> Unit, logo: String? = null, content: String = getRegisterUrl()) {
    // The Handler is created without a Looper argument, so it binds to the calling thread's
    // Looper, and the caller must be on a thread that has one. action is invoked on that same
    // thread.
    var handler = Handler { msg ->
        var bitmap = if (msg?.obj != null) msg.obj as Bitmap else null
        action(bitmap)
        true
    }
    // post defers the work on the same thread rather than moving it to a background one, so
    // encoding runs on the caller's Looper thread after the current message finishes.
    handler.post {


        // Without a logo URL, encoding happens directly and loadLogo falls back to the app icon.
        if (logo == null) {
            var bitmap = encodeQrCode(this, content, logo)
            var message = Message.obtain(handler)
            message.obj = bitmap
            handler.sendMessage(message)
        }else{
            // With a logo URL, encoding waits for the Glide download and uses the local copy.
            downloadFile(this, logo) { localPath: String? ->
                var bitmap: Bitmap?
                if (localPath == null) {
                    bitmap = encodeQrCode(this, content, logo)
                } else {
                    bitmap = encodeQrCode(this, content, localPath)
                }

                var message = Message.obtain(handler)
                message.obj = bitmap
                handler.sendMessage(message)
            }
        }
    }
}


fun FragmentActivity.createQrCodeForId(id: Long?, action: (Bitmap?) -> Unit) {
    ensureLoggedIn {
        // Both null and 0 mean no picture, so the default icon logo is used.
        if (id==null || id==0L) {
            createQrCodeAsync(action)
        } else {
            createQrCodeAsync(action, AppUtils.getPictureUrl(id))
        }
    }
}


/**
 * This synchronous variant encodes the registration link with the default icon on the calling
 * thread.
 */
fun Context.createRegisterQrCode():Bitmap?{
    return encodeQrCode(this, getRegisterUrl(), null)
}
