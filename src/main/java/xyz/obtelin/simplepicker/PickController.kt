/*
 * Runs a single image pick from start to finish: a fragment opens PickActivity, the photo comes
 * from the camera (takePhoto) or from setPhotoPath, and then onActivityResult or proceed sends it
 * on to a UCrop crop, a compression step, or both. When compression ends, resultPath is set, the
 * fragment's onActivityResult is called directly with pickRequestCode, and the activity finishes.
 * All of this state lives in fields of the object that every caller shares, and reset clears it at
 * the start of each pickFromFragment.
 */
package xyz.obtelin.simplepicker

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import cn.talnotix.renrenli.R
import unnamed.CompressListener
import unnamed.ImageCompressor
import xyz.obtelin.simplepicker.ui.PickActivity

object PickController {

    private var photoPath: String? = null
    private var aspectRatio = 1f
    private var maxWidth = 0
    private var maxHeight = 0
    private var cropPath: String? = null
    private var resultPath: String? = null
    /**
     * Weak so the singleton does not keep the fragment alive; if the fragment is collected, no
     * result is delivered, but the activity still finishes.
     */
    private var fragmentRef: WeakReference<Fragment>? = null
    /**
     * Used both to launch PickActivity and to report the final result, so the fragment compares
     * incoming codes against getPickRequestCode.
     */
    private var pickRequestCode: Int = 9527
    /**
     * This code and cropRequestCode tell the camera result and the crop result apart in
     * onActivityResult.
     */
    private var captureRequestCode: Int = 9529
    private var cropRequestCode: Int = 9528
    private var errorMessage = "无错误信息"

    private fun launchPicker(fragment: Fragment) {
        fragment.startActivityForResult(Intent(fragment.activity, PickActivity::class.java), pickRequestCode)
        // The reference is saved after the launch call, and returnResult later reads it.
        fragmentRef = WeakReference(fragment)
    }

    private fun returnResult(activity: AppCompatActivity, resultCode: Int = Activity.RESULT_OK) {
        // Data is always null here, so the receiving fragment has to read the image location from
        // getResultPath instead.
        fragmentRef?.get()?.onActivityResult(pickRequestCode, resultCode, null)
        activity.finish()
    }

    fun encodeImageToBase64(file: File): String? {
        // If the file cannot be decoded as an image, the method returns null before anything is
        // encoded.
        val bitmap: Bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
        val baos = ByteArrayOutputStream()
        // The image is always re-encoded as JPEG at quality 100, whatever its original format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bytes = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Base64.DEFAULT inserts line breaks into the output, so the string is not a single line.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    fun pickFromFragment(fragment: Fragment, aspectRatio: Float) {
        // Must run before aspectRatio is assigned, because reset puts aspectRatio back to 1.
        reset()
        this.aspectRatio = aspectRatio
        launchPicker(fragment)
    }

    fun takePhoto(activity: AppCompatActivity) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            // Create the File where the photo should go
            val dir = if (isExternalStorageMounted()) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) else Environment.getDataDirectory()
            activity.createImageFile(dir!!)?.let {
                val photoFile: File = it
                // Continue only if the File was successfully created
                val photoURI: Uri = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    Uri.fromFile(photoFile)
                } else {
                    // The authority is packageName.provider; it has to match a provider declared
                    // for this app, or getUriForFile fails.
                    FileProvider.getUriForFile(activity, activity.getFileProviderAuthority(), photoFile).apply {
                        // Every activity that can handle the capture intent gets read and write
                        // access to the Uri, because it is not known in advance which camera app
                        // will run.
                        val resInfList = activity.packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                        for (resolveInfo in resInfList) {
                            val packageName = resolveInfo.activityInfo.packageName
                            activity.grantUriPermission(packageName, this, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    }
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // Stored so that onActivityResult can scan this file and pass it on to crop or
                // compression.
                photoPath = photoFile.absolutePath
            }
            activity.startActivityForResult(takePictureIntent, captureRequestCode)
        }
    }

    fun onActivityResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int) {

        // Results other than RESULT_OK are ignored here: nothing is returned and the activity is
        // not finished.
        if (Activity.RESULT_OK == resultCode) {
            if (captureRequestCode == requestCode) {
                // Asks the media scanner to index the new photo so it shows up in galleries.
                activity.scanFile(photoPath)
                if (isFreeAspect()) {
                    startCrop(activity)
                } else {
                    compressImage(activity)
                }
            } else if (cropRequestCode == requestCode) {
                compressImage(activity)
            }
        }
    }

    fun setPhotoPath(photoPath: String?) {
        PickController.photoPath = photoPath
    }

    /**
     * 返回后调用者startActivityForResult时的requestCode
     * 用于判断是否是拍照或从图库返回结果
     */
    fun getPickRequestCode(): Int {
        return pickRequestCode
    }

    fun getCaptureRequestCode(): Int {
        return captureRequestCode
    }

    fun proceed(activity: AppCompatActivity) {
        if (isFreeAspect()) {
            startCrop(activity)
        } else {
            compressImage(activity)
        }
    }

    fun setResultPath(resultPath: String?) {
        PickController.resultPath = resultPath
    }

    /**
     * Derived once and then cached until reset. For example, a photoPath of /dcim/IMG_1.jpg splits
     * at its last dot and gives /dcim/IMG_1_CROP.jpg.
     */
    fun getCropPath(): String? {
        if (cropPath == null) {
            val index = photoPath?.lastIndexOf(".")
            cropPath = "${photoPath?.substring(0, index ?: 0)}_CROP${photoPath?.substring(index ?: 0)}"
        }
        return cropPath
    }

    fun startCrop(activity: AppCompatActivity) {
        // 图片裁剪
        val options = UCrop.Options()
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        options.setCompressionQuality(90)
        options.setHideBottomControls(false)
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        // When both limits are set, the frame uses their ratio and the output is capped to them.
        // For example, 800 by 600 gives a 1.333:1 frame with output at most 800x600; otherwise
        // aspectRatio:1 is used.
        if (maxWidth > 0 && maxHeight > 0) {
            options.withMaxResultSize(maxWidth, maxHeight)
            options.withAspectRatio(1.0f * maxWidth / maxHeight, 1f)
        } else {
            options.withAspectRatio(aspectRatio, 1f)
        }
        options.setCropFrameColor(ContextCompat.getColor(activity, R.color.colorAccent))
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        options.setShowCropGrid(true)
        // The crop result is written to getCropPath, which is where compressImage looks first.
        UCrop.of(photoPath!!.pathToUri(), getCropPath()!!.pathToUri())
                .withOptions(options)
                .start(activity, cropRequestCode)
    }

    private fun String.pathToUri(): Uri {
        return Uri.fromFile(File(this))
    }

    fun getResultPath(): String? {
        return resultPath
    }

    fun compressImage(activity: AppCompatActivity) {
        val progressDialog = ProgressDialog(activity, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setMessage("正在压缩图片，请稍后...")
        progressDialog.setCancelable(false)
        // Prefers the cropped file if it exists and falls back to the original photo; when neither
        // path is set, the method returns without compressing or returning a result.
        val source = getCropPath()?.let { File(it) }?.takeIf { it.exists() } ?: photoPath?.let { File(it) } ?: return
        ImageCompressor.with(activity.application).load(source)
                .setCompressListener(object : CompressListener {
                    override fun onStart() {
                        progressDialog.show()
                    }

                    override fun onSuccess(file: File) {
                        progressDialog.dismiss()
                        // Marks the source file for deletion only when the VM exits, not right
                        // away.
                        source.deleteOnExit()
                        // The result path has to be set before returnResult, because the fragment
                        // reads it inside its callback.
                        setResultPath(file.absolutePath)
                        returnResult(activity)
                    }

                    override fun onError(e: Throwable) {
                        progressDialog.dismiss()
                        source.deleteOnExit()
                        returnResult(activity, Activity.RESULT_CANCELED)
                    }
                }).launch()
    }

    /**
     * No max size counts as free aspect: the crop then follows aspectRatio, 1:1 or any other.
     */
    fun isFreeAspect() = maxWidth == 0 && maxHeight == 0

    /**
     * Clears the state of the previous pick, including the cached crop path, so a new photo gets a
     * new crop name.
     */
    private fun reset() {
        maxWidth = 0
        maxHeight = 0
        aspectRatio = 1f
        photoPath = null
        cropPath = null
        resultPath = null
    }
}
