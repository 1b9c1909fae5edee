/*
 * Decodes a resource or a file into a Bitmap reduced by a power-of-two sample size. A bounds-only
 * pass reads the full size, calculateInSampleSize picks the factor, and a second pass decodes the
 * smaller image. Any exception is printed and the result is null.
 */
package cn.talnotix.renrenli.extend

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * 计算采样率，宽高不断减半直到不超过所需尺寸
 */
private fun calculateInSampleSize(reqWidth: Int, reqHeight: Int, width: Int, height: Int): Int {
    var inSampleSize = 1

    var w = width
    var h = height
    // For example, 1000x800 with a 300x300 request halves to 500x400 (2), then to 250x200 (4),
    // which fits, so the result is 4. An image already within the request gives 1.
    while (reqWidth < w || reqHeight < h) {
        inSampleSize *= 2
        w /= 2
        h /= 2
    }

    return inSampleSize
}

fun decodeResource(context: Context?, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap? {
    var bitmap: Bitmap? = null
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }

    try {
        // Because inJustDecodeBounds is set, this pass returns no bitmap and only fills outWidth
        // and outHeight.
        BitmapFactory.decodeResource(context?.resources, resId, options)

        val width = options.outWidth
        val height = options.outHeight

        options.apply {
            inJustDecodeBounds = false
            inSampleSize = calculateInSampleSize(reqWidth, reqHeight, width, height)
        }

        bitmap = BitmapFactory.decodeResource(context?.resources, resId, options)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return bitmap
}

fun decodeFile(res: String, reqWidth: Int, reqHeight: Int): Bitmap? {
    var bitmap: Bitmap? = null
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    try {
        BitmapFactory.decodeFile(res, options)

        val width = options.outWidth
        val height = options.outHeight

        options.apply {
            inJustDecodeBounds = false
            inSampleSize = calculateInSampleSize(reqWidth, reqHeight, width, height)
        }

        bitmap = BitmapFactory.decodeFile(res, options)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return bitmap
}
