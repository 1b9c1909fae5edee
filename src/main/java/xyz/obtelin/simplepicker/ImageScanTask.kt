/*
 * Builds the picker's folder list from MediaStore. The constructor starts a background thread that
 * reads the image rows and files each one into an all-images group and into a group for its parent
 * directory. The finished list goes through a main-thread handler, which calls the callback once.
 */
package xyz.obtelin.simplepicker

import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import xyz.obtelin.simplepicker.bean.ImageFolder
import xyz.obtelin.simplepicker.bean.ImageValue
import xyz.obtelin.simplepicker.ui.PickActivity
import java.io.File
import kotlin.concurrent.thread

/**
 * Scans the device's images (MediaStore, newest first) off the main thread as soon as it is
 * created, and hands them grouped by folder to the callback on the main thread. A null path scans
 * every image; otherwise only the images under that path.
 *
 * The first folder holds all scanned images behind a capture entry (an image without a path); the
 * others follow in the order their newest image was found. Each folder's selectedImage (its cover)
 * is its newest image, or null when it has none.
 */
class ImageScanTask(activity: PickActivity, path: String?, callback: ScanCallback) {

    interface ScanCallback {
        fun onFoldersLoaded(imageFolders: MutableList<ImageFolder>)
    }

    init {
        val resolver = activity.applicationContext.contentResolver
        // Created on the constructing thread and bound to the main looper, so the result is
        // delivered there whichever thread finishes.
        val handler = Handler(Looper.getMainLooper())
        thread {
            val all = ImageFolder("全部图片")
            // Added before any row is read, so all.images is never empty, while all.selectedImage
            // comes only from real rows.
            all.images.add(ImageValue(0, 0, 0L, 0L, "", null, ""))
            val folders = LinkedHashMap<String, ImageFolder>()
            val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED)
            // A LIKE prefix match on the path text: "/sdcard/DCIM" also matches files under
            // "/sdcard/DCIM2", and any '%' or '_' in the path acts as a wildcard.
            val selection = if (path == null) null else "${MediaStore.Images.Media.DATA} like ?"
            val selectionArgs = if (path == null) null else arrayOf("$path%")
            // A null cursor skips the loop and leaves only the capture entry. use closes the
            // cursor even if reading a row throws. DATE_ADDED counts seconds.
            resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                    "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without a file path are skipped entirely.
                    val imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                            ?: continue
                    val image = ImageValue(
                            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)),
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)) ?: "",
                            imagePath,
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)) ?: "")
                    // A path without a parent gives a null dir, so such images share one folder
                    // that is keyed and named "".
                    val dir = File(imagePath).parentFile
                    val dirPath = dir?.absolutePath ?: ""
                    // Keyed by absolute directory. The LinkedHashMap keeps first-seen order, which
                    // under the newest-first sort is the order of each folder's newest image.
                    val folder = folders.getOrPut(dirPath) { ImageFolder(dir?.name ?: "", dirPath) }
                    if (folder.selectedImage == null) folder.selectedImage = image
                    folder.images.add(image)
                    if (all.selectedImage == null) all.selectedImage = image
                    all.images.add(image)
                }
            }
            val result = mutableListOf(all)
            result.addAll(folders.values)
            handler.post { callback.onFoldersLoaded(result) }
        }
    }
}
