/*
 * Base for the picker's fragments: subclasses give a layout id and an initViews hook, and gain
 * runtime-permission helpers and typed access to the host PickActivity. onCreateView inflates the
 * layout, then onViewCreated calls initViews, so subclasses can look up views there.
 */
package xyz.obtelin.simplepicker.ui

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.talnotix.renrenli.R

abstract class BasePickFragment : Fragment() {

    private var pickActivity: PickActivity? = null

    override fun onCreateView(inflater:LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 gives no view, so onViewCreated, and with it initViews, is not called.
        if (getLayoutId() != 0)
            return inflater?.inflate(getLayoutId(), container, false)
        else
            return null
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    fun requestPermission(permission: String, requestCode: Int) {

        // Any permission other than the two storage ones gets the camera message.
        val messageRes = when (permission) {
            Manifest.permission.READ_EXTERNAL_STORAGE -> R.string.permissionForRead
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.permissionForWrite
            else -> R.string.permissionForCamera
        }
        // After an earlier denial a dialog explains the need first, and the request is only sent
        // if Allow is tapped; dismissing it sends nothing.
        if (shouldShowRequestPermissionRationale(permission)) {
            AlertDialog.Builder(context)
                    .setTitle(R.string.permissionRequest)
                    .setMessage(messageRes)
                    .setPositiveButton(R.string.allow, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            requestPermissions(arrayOf(permission), requestCode)
                        }
                    })
                    .show()
        } else
            requestPermissions(arrayOf(permission), requestCode)
    }

    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    fun getPickActivity(): PickActivity? {
        if (pickActivity == null) {
            // Casts the context once and caches it; throws if the host context is not a
            // PickActivity.
            pickActivity = context as PickActivity
        }
        return pickActivity
    }
}
