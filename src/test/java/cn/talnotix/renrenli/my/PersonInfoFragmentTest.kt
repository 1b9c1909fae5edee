/*
 * Drives the profile screen under Robolectric against the Backend rule, and checks both what the
 * screen shows and what the server's user record holds afterwards. The user is logged in lazily
 * with a nickname, a sex and a picture id. Each test touches the user first so that the server
 * data exists before any screen loads. Edits go through the screen the profile starts next. They
 * are then read back from the server user and from the profile once it resumes. The avatar test
 * plays the media store and the cropping screen itself, so that the pick, crop and upload path
 * runs end to end.
 */
package cn.talnotix.renrenli.my

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.*
import cn.talnotix.renrenli.Backend
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.until
import cn.talnotix.renrenli.wallet.find
import com.yalantis.ucrop.UCrop
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import xyz.obtelin.simplepicker.PickController
import xyz.obtelin.simplepicker.ui.PickActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonInfoFragmentTest {
    @get:Rule
    val backend = Backend()
    /**
     * Lazy, so the login runs inside the test body after the Backend rule has started. Sex 2 reads
     * as 女, and headPic 7 is the value the upload test waits to see change.
     */
    private val user by lazy { loggedIn(backend, "13800000031").apply { nickName = "小明"; sex = 2; headPic = 7 } }

    @Test
    fun profileShowsNicknameSexAndAvatarAndSavesTheirEdits() {
        // Forces the lazy login before the profile asks the server for its data.
        user
        val controller = launch(intentFor(PersonInfoFragment::class)).setup()
        val activity = controller.get()
        val name = activity.findViewById<TextView>(R.id.personName)
        val sex = activity.findViewById<TextView>(R.id.personSex)
        // The profile loads asynchronously, so the nickname is polled first. Sex is only compared
        // once the server's data has arrived, with sex 2 showing as 女.
        until { name.text.toString() == "小明" }
        assertEquals("女", sex.text.toString())
        val avatar = activity.findViewById<ImageView>(R.id.personAvatar)
        // Keeps polling until the avatar holds a bitmap that did not come from the loading
        // placeholder. A drawable that is not a bitmap also keeps the loop going.
        until { (avatar.drawable as? BitmapDrawable)?.let { shadowOf(it).createdFromResId != R.drawable.img_loading } ?: false }

        name.performClick()
        // The profile is paused and stopped by hand, as if the edit screen covered it, so that the
        // later restart runs its resume path again.
        controller.pause().stop()
        // next and start take the activity that the nickname click launched. That screen gets the
        // new text and saves it from its menu.
        val edit = start(next(activity))
        edit.enter(R.id.editValue, "小红")
        shadowOf(edit).clickMenuItem(R.id.save)
        until { edit.isFinishing }
        // Only the nickname changes; sex stays at 2.
        assertEquals("小红", user.nickName)
        assertEquals(2, user.sex)
        // back on the profile, the new nickname shows and a sex change keeps it
        controller.restart().start().resume()
        until { name.text.toString() == "小红" }
        sex.performClick()
        // Row 0 of the sex dialog sets sex to 1, shown as 男. The nickname saved earlier must
        // survive this second save.
        latestAlert().listView.performItemClick(null, 0, 0)
        until { sex.text.toString() == "男" }
        assertEquals(1, user.sex)
        assertEquals("小红", user.nickName)
    }

    /** The media store with one picture. */
    private class Media(private val image: File) : ContentProvider() {
        override fun onCreate() = true
        /**
         * MatrixCursor.addRow needs exactly one value per projected column, so the projection must
         * list seven columns in this order. Every query gets the same single row, whatever its
         * uri, selection or order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(projection).apply { addRow(arrayOf<Any>(image.name, image.path, image.length(), 40, 40, "image/png", 1L)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aPickedImageIsCroppedCompressedAndUploaded() {
        user
        // A 40 by 40 PNG in the cache directory is the one picture the provider reports, matching
        // the 40, 40 and image/png in its row.
        val image = File(app.cacheDir, "shot.png")
        image.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registering under MediaStore's authority routes the picker's queries to Media. The
        // storage permission is granted up front.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Media(image))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open(PersonInfoFragment::class)
        val avatar = activity.findViewById<ImageView>(R.id.personAvatar)
        // The test waits until the avatar has a click listener before clicking it.
        until { avatar.hasOnClickListeners() }
        avatar.performClick()
        // The picker is built from the intent the profile started for a result, so it runs with
        // the options the profile put there.
        val pick = Robolectric.buildActivity(PickActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        val grid = pick.findViewById<RecyclerView>(R.id.pick_home_list)
        // With one picture the list holds two items, and the picture is at position 1. Its check
        // box selects it, and OK starts the crop screen.
        until { grid.adapter!!.itemCount == 2 }
        row(grid, 1).findViewById<View>(R.id.pick_image_check).performClick()
        pick.findViewById<View>(R.id.pick_home_ok).performClick()
        val crop = shadowOf(pick).nextStartedActivityForResult.intent
        // as uCrop's screen: the crop goes to the output it was given
        val out = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The test does the cropping screen's work by hand, then returns RESULT_OK to the picker.
        // A changed headPic on the server shows that the upload happened, and the picker must have
        // finished by then.
        image.copyTo(File(out.path!!), true)
        shadowOf(pick).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
        until { user.headPic != 7L } // the server took the image
        assertTrue(pick.isFinishing)

        // a caller that asks for 2:1 gets the image cropped at 2:1, here taken from the image's own screen
        PickController.pickFromFragment(find(activity, PersonInfoFragment::class.java), 2f)
        // This time the row itself is clicked instead of its check box. The looper is drained so
        // the click's work is done before the menu item starts the crop, whose X ratio must equal
        // the 2 passed in.
        val again = Robolectric.buildActivity(PickActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        val images = again.findViewById<RecyclerView>(R.id.pick_home_list)
        until { images.adapter!!.itemCount == 2 }
        row(images, 1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(again).clickMenuItem(R.id.menu_detail)
        assertEquals(2f, shadowOf(again).nextStartedActivityForResult.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f))
    }

    @Test
    fun realNameCheckSendsNameAndIdentityNumber() {
        user
        val profile = open(PersonInfoFragment::class)
        profile.findViewById<View>(R.id.identify).performClick()
        // The real-name screen is the next activity started from the profile. It finishes only
        // after the server has stored both the name and the identity number.
        val activity = start(next(profile))
        activity.enter(R.id.identifyName, "张三")
        activity.enter(R.id.identifyId, "11010519491231002X")
        activity.findViewById<View>(R.id.identifySubmit).performClick()
        until { activity.isFinishing }
        assertEquals("张三", user.realName)
        assertEquals("11010519491231002X", user.identity)
    }
}
