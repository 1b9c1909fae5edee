/*
 * Checks the app's update prompt by opening the web shop screen, which asks the Backend rule's
 * server for the latest version when it opens. openShop writes the installed versionCode into the
 * package manager's shadow and then builds an AppActivity that hosts WebFragment. With versionCode
 * 1 the server's version is newer, so a dialog appears. Its neutral button opens the download URL
 * in a browser, and its positive button starts UpdateService, which the test then runs by hand.
 * With versionCode 2 no dialog appears, and an EventDispatcher observer tells the test when the
 * answer has arrived.
 */
package cn.talnotix.renrenli.service

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.WebFragment
import cn.talnotix.renrenli.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.Event
import unnamed.EventDispatcher
import unnamed.EventObserver
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @get:Rule
    val backend = Backend()

    /** The web shop checks for updates when it opens; the server offers versionCode 2 (seed.json). */
    private fun openShop(installed: Int): AppActivity {
        val context = RuntimeEnvironment.getApplication()
        // The versionCode is set before the activity is built, so the check that runs on opening
        // sees it.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = installed
        val intent = Intent(context, AppActivity::class.java).putExtra("fragment", WebFragment::class.java)
                .putExtra("argument", Bundle().apply { putString("url", "https://shop.example") })
        return Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
    }

    @Test
    fun aNewerVersionShowsTheUpdateDialog() {
        val activity = openShop(1)
        // The server answers asynchronously, so the test waits for the dialog instead of reading
        // it at once.
        until { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("有新的版本啦", dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content)!!.text.contains("新增金币专区"))
        assertEquals("暂不更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        assertEquals("浏览器下载", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text)
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Idling the main looper runs the work the click posted, so the browser intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(backend.server.baseUrl() + "download/renrenli-1.1.0.apk", download.dataString)

        // 立即更新 downloads it in UpdateService: the stand-in's file is not this app, so it is refused
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val update = shadowOf(activity).nextStartedService
        // The positive button passes the same URL to UpdateService as its url extra.
        assertEquals(download.dataString, update.getStringExtra("url"))
        // Storage is set up before handleIntent runs the service's download on the test thread.
        ShadowEnvironment.setIsExternalStorageEmulated(true)
        Robolectric.buildIntentService(UpdateService::class.java, update).create().handleIntent()
        val notifications = activity.getSystemService(NotificationManager::class.java)
        // Progress 100 on notification 9527 shows the whole download ran before the file was
        // refused, and the refused apk is not left in Downloads.
        assertEquals(100, shadowOf(notifications).getNotification(9527).extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals("应用更新失败", ShadowToast.getTextOfLatestToast())
        assertFalse(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rrlcustomer.apk").exists())
    }

    @Test
    fun theSameVersionShowsNothing() {
        var answer: Event? = null
        // public observers hear an answer after the request's own callback
        EventDispatcher.addObserver(object : EventObserver {
            override fun onEvent(event: Event) { answer = event }
        }, -1)
        openShop(2)
        // Observers hear the answer only after the request's own callback, so once answer is set,
        // any dialog would already exist. The null check below therefore means none was raised.
        until { answer != null }
        assertTrue(answer!!.content.contains("\"versionCode\":2"))
        assertNull(ShadowDialog.getLatestDialog())
    }
}
