/*
 * Helper extensions used by PickController and related code: creating timestamped image files,
 * asking the media scanner to index a file, checking external storage, building the FileProvider
 * authority, and reading the screen width.
 */
package xyz.obtelin.simplepicker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

// 屏幕基础dp数值,表示该布局基于多少dp
private var baseDpi: Int = 96

internal fun Context.getScreenWidth(): Int {
    return resources.displayMetrics.widthPixels
}

internal fun Context.createImageFile(dir: File, prefix: String = "IMG_", suffix: String = ".jpg"): File? {

    // Either the directory already exists, or mkdirs creates it; if neither happens, the function
    // returns null.
    if (dir.exists() && dir.isDirectory || dir.mkdirs()) {
        // Names follow the pattern IMG_yyyyMMdd_HHmmss.jpg, with time down to the second, so two
        // calls within the same second produce the same name. Only a File object is made; nothing
        // is written to disk.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(System.currentTimeMillis())
        return File(dir, "$prefix$timeStamp$suffix")
    }

    return null
}

internal fun Context.scanFile(path: String?) {
    path?.let {
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = Uri.fromFile(File(path))
        sendBroadcast(scanIntent)
    }
}

internal fun isExternalStorageMounted(): Boolean {
    return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
}

internal fun Context.getScreenWidthDp(): Int {
    // Divides pixels by baseDpi times density. For example, 1080 px at density 3 gives 1080 / 288
    // = 3.75, which truncates to 3.
    return (getScreenWidth() / (baseDpi * resources.displayMetrics.density)).toInt()
}

internal fun Context.getFileProviderAuthority(): String {
    return "$packageName.provider"
}
