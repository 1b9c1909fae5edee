/*
 * Builds each launcher activity of the app through Robolectric, then steps the main looper forty
 * times while watching which fragment is visible. It saves the previous frame whenever that
 * fragment changes, and the last frame at the end. A frame is drawn from the window's decor view,
 * plus any dialog of the same activity drawn centred over a dimmed copy of the screen, and its
 * visible texts are collected by walking the view tree.
 */
package cn.talnotix.renrenli

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app's start in its host: the stand-in backend runs, each launcher activity of the manifest starts, and
 * what it shows is printed and saved to target/screens/<activity>.png (an earlier screen, such as the splash,
 * to <activity>.<fragment>.png; a dialog over a screen to <name>.dialog.png). Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a 720 x 1280 phone
class StartApp {
    @get:Rule
    val backend = Backend()

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        for (info in context.packageManager.queryIntentActivities(launcher, 0)) {
            val name = info.activityInfo.name
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<Activity>
            // setup() takes the activity through create, start and resume until it is visible.
            val activity = Robolectric.buildActivity(cls, Intent(launcher).setClassName(context, name)).setup().get()
            // a screen is saved each time the fragment on show changes (a splash, then its page), and at the end
            var screen = shownFragment(activity)
            var frame = capture(activity)
            repeat(40) {
                // Each step moves the simulated clock 100 ms, so forty steps run what falls due in
                // the first 4 s. The real 50 ms sleep gives background threads, such as network
                // answers, time to post.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
                val now = shownFragment(activity)
                // Saves the frame captured before this step, the last picture of the outgoing
                // fragment: activity X leaving fragment F writes X.F.png, or X.null.png when no
                // fragment was visible.
                if (now != screen) save(frame, "${cls.simpleName}.$screen")
                screen = now
                frame = capture(activity)
            }
            save(frame, cls.simpleName)
        }
    }

    /** The screen's texts and picture, and those of a dialog on show over it (its own window), if any. */
    private class Frame(val texts: List<String>, val screen: Bitmap, val dialogTexts: List<String>, val dialog: Bitmap?)

    /**
     * The last visible fragment in the manager's list, or null for an activity that is not a
     * FragmentActivity.
     */
    private fun shownFragment(activity: Activity) =
            (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }?.javaClass?.simpleName

    private fun draw(view: View, under: Bitmap? = null): Bitmap {
        val bitmap = under?.copy(Bitmap.Config.ARGB_8888, true) ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (under != null) {
            // An alpha of 0x99 is 153 of 255, so this lays about 60 % black over the copied
            // screen.
            canvas.drawColor(0x99000000.toInt())
            // Centres the dialog: a 600 x 400 dialog over the 720 x 1280 screen is drawn from (60,
            // 440).
            canvas.translate((bitmap.width - view.width) / 2f, (bitmap.height - view.height) / 2f)
        }
        view.draw(canvas)
        return bitmap
    }

    private fun capture(activity: Activity): Frame {
        val root = activity.window.decorView
        // Only the most recent dialog is considered. It counts only while showing and when its
        // chain of ContextWrapper base contexts reaches this activity, so a dialog left over from
        // an earlier activity in the loop is ignored.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { dialog ->
            dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
        }?.window?.decorView
        // The screen is drawn first because the dialog's picture is composed on a copy of it.
        val screen = draw(root)
        return Frame(texts(root), screen, dialog?.let { texts(it) } ?: emptyList(), dialog?.let { draw(it, screen) })
    }

    private fun save(frame: Frame, name: String) {
        println("== $name")
        frame.texts.forEach { println("  $it") }
        write(frame.screen, name)
        if (frame.dialog == null) return
        println("  -- dialog")
        frame.dialogTexts.forEach { println("  $it") }
        write(frame.dialog, "$name.dialog")
    }

    private fun write(bitmap: Bitmap, name: String) {
        // The path is relative to the working directory; mkdirs creates target/screens on first
        // use.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: $file")
    }

    /**
     * A hidden or gone view hides its whole subtree. WebView must be tested before ViewGroup,
     * which it extends.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is WebView -> listOf("web page: ${view.url}") // Robolectric's web view shows no page
        // Each line of a text is trimmed and blank lines are dropped: "a\n  b \n" gives [a, b].
        view is TextView -> view.text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
