/*
 * Shows a goods share screen in one of two modes chosen by the arguments: a nonzero "id" inflates
 * a single share picture whose long press calls AppUtils.saveImage with its URL, otherwise the
 * "images" array fills a three-column grid whose adapter also runs loadQrCode. On Android M and
 * later it asks for external storage write permission, showing a rationale dialog first when the
 * system suggests one, and a denial leads to a dialog that opens the app's settings page.
 * Separately, the share text for the id is fetched and, once shown, can be copied to the clipboard
 * by long press.
 */
package cn.talnotix.renrenli.goods

import android.Manifest
import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.presenter.PublicPresenter

class GoodsShareFragment : AppFragment() {

    /**
     * Tags the storage permission request so onRequestPermissionsResult can tell its result apart
     * from others.
     */
    val permissionRequestCode = 12

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_share
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(R.string.goods_share_us)
        val presenter = ViewModelProviders.of(this).get(PublicPresenter::class.java)
        presenter.attach(context)
        view.findViewById<TextView>(R.id.goodsShareDetail).setText(R.string.goods_share_details)
        // A missing id reads as 0, which selects the image grid branch below; GoodsStepFragment's
        // second button sends only images, so it lands there.
        val id = arguments.getLong("id", 0L)
        val imagesStr = arguments.getStringArray("images")
        if (0L != id) {
            // The stub's layout must be set before inflate, which replaces the stub with that
            // layout and returns its root, here cast to ImageView.
            view.findViewById<ViewStub>(R.id.goodsShareContent).setLayoutResource(R.layout.fragment_goods_share_one)
            val imgView = view.findViewById<ViewStub>(R.id.goodsShareContent).inflate() as ImageView
            AppUtils.loadImageFromUrl(AppUtils.getShareGoodsPicUrl(context, id), imgView)
            imgView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    AppUtils.saveImage(context, AppUtils.getShareGoodsPicUrl(context, id))
                    return true
                }
            })
        } else {
            view.findViewById<ViewStub>(R.id.goodsShareContent).setLayoutResource(R.layout.fragment_goods_share_two)
            val recyclerView = view.findViewById<ViewStub>(R.id.goodsShareContent).inflate() as RecyclerView
            val adapter = GoodsImageBinder(true)
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            recyclerView.adapter = adapter
            adapter.addItems(imagesStr.asList())
            adapter.loadQrCode(context)
        }
        // Before M, storage permission is granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val isAllowed = PackageManager.PERMISSION_DENIED != ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (!isAllowed) {
                // True when the user has denied the permission before, in which case the dialog
                // explains it and only its positive button sends the request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val alertDialog = AlertDialog.Builder(context)
                    alertDialog.setTitle(R.string.common_store_permission_title)
                            .setMessage(R.string.common_store_permission)
                            .setPositiveButton(R.string.common_yes) { _, _ ->
                                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
                            }
                            .show()
                } else {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
                }
            }
        }
        // Runs in both modes, so in grid mode the text is requested with id 0; the callback fills
        // the explanation view and only then enables copying it.
        presenter.loadShareGoodsText(id, {
            view.findViewById<TextView>(R.id.goodsOneExplain).text = it.getData()
            view.findViewById<TextView>(R.id.goodsOneExplain).setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val clipboardManager: ClipboardManager = this@GoodsShareFragment.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the view's text at press time, so the clip matches what is currently
                    // shown.
                    clipboardManager.primaryClip = ClipData.newPlainText(null, view.findViewById<TextView>(R.id.goodsOneExplain).text.toString())
                    AndroidUtils.showWarningToast(context, "复制成功，可以发给朋友们了")
                    return true
                }
            })
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The result arrays are empty when the request was cancelled
        if (permissionRequestCode == requestCode && permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            // Only one permission is requested with this code, so only the first entry is checked.
            val permission = permissions[0]
            val grantResult = grantResults[0]

            if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permission && PackageManager.PERMISSION_DENIED == grantResult) {
                AndroidUtils.showToast(context, "应用没有设备读写权限")

                val alertDialog = AlertDialog.Builder(context)
                alertDialog.setTitle(R.string.common_store_permission_title)
                        .setMessage(R.string.common_store_permission)
                        .setPositiveButton(R.string.common_yes) { _, _ ->
                            val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            // The package scheme URI opens this app's own details page, where the
                            // user can grant the permission by hand.
                            settings.data = Uri.fromParts("package", activity.packageName, null)
                            startActivity(settings)
                        }
                        .show()
            }
        }
    }
}
