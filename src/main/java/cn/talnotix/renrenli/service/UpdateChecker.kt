/*
 * Checks the server for a newer build and offers it in a dialog. checkUpdate asks the
 * activity-scoped ConfigPresenter for version info, parses its content into UpdateInfo, and passes
 * it through isNewVersion before showUpdateDialog. The dialog either dismisses, hands the download
 * URL to another app, or starts UpdateService with the URL in the "url" extra, the key that
 * UpdateService.onHandleIntent reads.
 */
package cn.talnotix.renrenli.service

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.entities.UpdateInfo
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ConfigPresenter
import unnamed.ImageLoader2

object UpdateChecker {

    private fun isNewVersion(context: Context, updateInfo: UpdateInfo?): Boolean {
        return if (updateInfo != null) {
            // An update is offered only when the installed versionCode is strictly lower:
            // installed 12 against server 13 gives true, 13 against 13 gives false, and a null
            // UpdateInfo also gives false.
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (info != null) {
                info.versionCode < updateInfo.versionCode
            } else {
                false
            }
        }else{
            false
        }
    }

    private fun showUpdateDialog(context: Context, updateInfo: UpdateInfo) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)

        tvTitle.text = "有新的版本啦"

        // The server's content is handed to ImageLoader2 with tvContent as its target instead of
        // being set as plain text.
        ImageLoader2.from(updateInfo.content).into(tvContent)

        // 浏览器下载 passes downloadUrl to whichever app handles ACTION_VIEW for that URI; 立即更新
        // downloads it in UpdateService.
        AlertDialog.Builder(context)
                .setView(view)
                .setNegativeButton("暂不更新") { dialog, which ->
                    dialog.dismiss()
                }
                .setNeutralButton("浏览器下载") { _, _ ->
                    val uri = Uri.parse(updateInfo.downloadUrl)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    context.startActivity(intent)
                }
                .setPositiveButton("立即更新") { _, _ ->
                    val intent = Intent(context, UpdateService::class.java)
                    // This key must match the extra UpdateService reads, or the service does
                    // nothing.
                    intent.putExtra("url", updateInfo.downloadUrl)
                    context.startService(intent)
                }.show()
    }

    fun checkUpdate(appActivity: AppActivity) {
        // ViewModelProviders returns the same ConfigPresenter for as long as this activity lives,
        // so repeated checks share one instance.
        ViewModelProviders
                .of(appActivity)
                .get(ConfigPresenter::class.java)
                .loadVersionInfo({
                    // If parse returns something other than UpdateInfo, taking it as one throws inside
                    // the callback.
                    val updateInfo = JsonMapper.parse(it.content, UpdateInfo::class.java)
                    if (isNewVersion(appActivity, updateInfo)) {
                        showUpdateDialog(appActivity, updateInfo)
                    }
                }, null)
    }
}
