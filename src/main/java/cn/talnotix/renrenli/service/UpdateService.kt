/*
 * Downloads an update APK on IntentService's worker thread, shows progress and then offers
 * installation. onHandleIntent reads the "url" extra and calls downloadApk, which streams the
 * response into a fixed file in the public Downloads folder and posts a progress notification for
 * each chunk. Only a complete download whose package name and signatures match the running app
 * reaches showInstallNotification and installApk. Any other result deletes the file. Every
 * notification uses notificationId, so the install notification replaces the progress one.
 */
package cn.talnotix.renrenli.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.support.v4.content.FileProvider
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.extend.AndroidUtils
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateService : IntentService("UpdateService") {

    private val notificationId = 9527

    /**
     * From API 26 a notification shows only on a channel, so the update gets one.
     */
    private fun notificationBuilder(): Notification.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so calling this
            // for every progress update still leaves one "update" channel.
            val channel = NotificationChannel("update", "省兜兜升级程序", NotificationManager.IMPORTANCE_LOW)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            return Notification.Builder(this, "update")
        }
        return Notification.Builder(this)
    }

    fun showProgress(progress: Int) {
        val notification = notificationBuilder()
                .setContentTitle("省兜兜升级程序")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setProgress(100, progress, false)
                .build()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, notification)
    }

    fun showInstallNotification(file: File) {

        val installIntent = createInstallIntent(file)
        val installPI = PendingIntent.getActivity(
                this,
                12,
                installIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = notificationBuilder()
                .setContentTitle("省兜兜升级程序")
                .setContentText("省兜兜更新程序准备完成，点击安装省兜兜")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(installPI)
                .build()

        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, notification)
    }

    fun downloadApk(url: String) {
        // When external storage is not emulated, the method returns without downloading or
        // reporting anything.
        if (Environment.isExternalStorageEmulated()) {
            val downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val saveFile = File(downloadsPath, "rrlcustomer.apk")
            // The file name is fixed, so an earlier download is removed before the new one is
            // written.
            if (saveFile.exists()) {
                saveFile.delete()
            }

            val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

            // execute() blocks, which is acceptable because IntentService runs onHandleIntent off
            // the main thread; network errors it throws reach the catch in onHandleIntent.
            val response = OkHttpClient.Builder()
                    .build()
                    .newCall(request)
                    .execute()

            if (response.isSuccessful) {
                // contentLength() is -1 when the server sends no length.
                val totalSize = response.body()!!.contentLength()
                var readSize: Long = 0

                val fos = FileOutputStream(saveFile)
                var completed = false
                try {
                    response.body()!!.byteStream().use { inputStream ->
                        val buf = ByteArray(8 * 1024)
                        var bytesRead = inputStream.read(buf)

                        while (-1 != bytesRead) {
                            fos.write(buf, 0, bytesRead)

                            readSize += bytesRead
                            // Example: 4,096 of 16,384 bytes read gives 100 × 0.25 = 25.
                            val progress = (100 * (readSize.toFloat() / totalSize.toFloat())).toInt()

                            showProgress(progress)

                            bytesRead = inputStream.read(buf)
                        }
                    }
                    // With an unknown length, reaching the end of the stream counts as complete;
                    // with a known length only an exact match does, so a 16,384-byte response that
                    // stopped at 12,288 fails.
                    completed = totalSize < 0 || readSize == totalSize
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A toast needs a Looper, which this worker thread lacks, so it is shown from
                    // the main thread.
                    AndroidUtils.showToast(this, "应用更新失败")
                } finally {
                    fos.close()
                }
                // An exception leaves completed false, so the file is deleted and the toast below
                // is skipped, since the catch has already shown one.
                if (completed && isSignedLikeThisApp(saveFile)) {
                    showInstallNotification(saveFile)
                    installApk(saveFile)
                } else {
                    saveFile.delete()
                    if (completed) {
                        AndroidUtils.showToast(this, "应用更新失败")
                    }
                }
            }
        }
    }

    private fun isSignedLikeThisApp(apkFile: File): Boolean {
        val archiveInfo = packageManager.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
        if (archiveInfo.packageName != packageName) return false
        val installedInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val archiveSignatures = archiveInfo.signatures ?: return false
        val installedSignatures = installedInfo.signatures ?: return false
        // Signatures are compared as sets, so order does not matter; an empty archive set is
        // rejected, so two empty arrays cannot pass as a match.
        return archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
    }


    fun installApk(apkFile: File) {
        val install = createInstallIntent(apkFile)
        startActivity(install)
    }

    fun createInstallIntent(file: File): Intent {

        val install = Intent(Intent.ACTION_VIEW)
        // A Service is not an Activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentFileUri = FileProvider.getUriForFile(this, "$packageName.provider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            install.setDataAndType(contentFileUri, "application/vnd.android.package-archive")
        } else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        return install
    }

    override fun onHandleIntent(intent: Intent?) {
        try {
            // A null intent or a missing "url" extra is ignored, and any exception from the
            // download is printed instead of crashing the worker.
            intent?.let {
                if (it.getStringExtra("url") != null) {
                    val url = it.getStringExtra("url")
                    downloadApk(url)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
