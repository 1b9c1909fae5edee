// Stand-in for the image compressor library the app calls (a Luban-style compressor), which no
// registry serves: only the members the app calls.
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Compresses one image into a JPEG in the app's cache folder: the image is scaled down until its
 * longer side is at most [MAX_SIDE] pixels and written with Bitmap.compress at quality [QUALITY].
 * The work runs off the main thread; the listener is called on the main thread.
 */
class ImageCompressor private constructor(private val context: Context) {

    private var source: File? = null
    private var listener: CompressListener? = null

    fun load(file: File): ImageCompressor {
        source = file
        return this
    }

    fun setCompressListener(listener: CompressListener): ImageCompressor {
        this.listener = listener
        return this
    }

    fun launch() {
        val handler = Handler(Looper.getMainLooper())
        val file = source
        handler.post { listener?.onStart() }
        thread {
            try {
                val result = compress(file ?: throw IllegalStateException("no image to compress"))
                handler.post { listener?.onSuccess(result) }
            } catch (e: Throwable) {
                handler.post { listener?.onError(e) }
            }
        }
    }

    private fun compress(file: File): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IllegalArgumentException("not an image: $file")
        var sampleSize = 1
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: throw IllegalArgumentException("cannot decode $file")
        val dir = File(context.cacheDir, "compressed")
        if (!dir.exists() && !dir.mkdirs()) throw IllegalStateException("cannot create $dir")
        val out = File(dir, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return out
    }

    companion object {
        const val MAX_SIDE = 1280
        const val QUALITY = 80

        fun with(context: Context): ImageCompressor = ImageCompressor(context)
    }
}
