/*
 * Shows a drawer of image folders beside a grid of images, so the user can choose one image and
 * then crop or compress it through PickController. initViews sets up the toolbar, the drawer
 * toggle, both lists and the confirm button, then starts an ImageScanTask with this fragment as
 * its callback. On Android M and later it first asks for storage permission if it is missing. The
 * scan's folders arrive in onFoldersLoaded and fill the drawer list, while showImages fills the
 * grid. Permission results are routed by request code either to a repeated scan or to taking a
 * photo.
 */
package xyz.obtelin.simplepicker.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.widget.Toast
import unnamed.FolderAdapter
import unnamed.PickImageAdapter
import xyz.obtelin.simplepicker.ImageScanTask
import xyz.obtelin.simplepicker.PickController
import cn.talnotix.renrenli.R
import xyz.obtelin.simplepicker.bean.ImageFolder
import xyz.obtelin.simplepicker.bean.ImageValue
import xyz.obtelin.simplepicker.getScreenWidthDp

class PickFragment: BasePickFragment(), ImageScanTask.ScanCallback {

    /**
     * These views and adapters are assigned in initViews. Every other method reaches them through
     * safe calls, so calling those methods earlier does nothing instead of throwing.
     */
    private var imageAdapter: PickImageAdapter? = null
    private var listRecycler: RecyclerView? = null
    private var menuRecycler: RecyclerView? = null
    private var okButton: FloatingActionButton? = null
    private var drawerLayout: DrawerLayout? = null
    private var folderAdapter: FolderAdapter? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two request codes from PickController decide which action a grant unlocks; any other
        // code is ignored after the super call.
        if (requestCode == PickController.getPickRequestCode()) {
            // Only the first grant result is checked, and an empty array (a cancelled request) is
            // treated as a denial, which shows the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                // This repeats the scan from initViews now that storage access is granted; its
                // folders come back through onFoldersLoaded.
                ImageScanTask(getPickActivity()!!, null, this)
            else
                Toast.makeText(getPickActivity(), "权限被禁止，无法选择本地图片", Toast.LENGTH_SHORT).show()
        } else if (requestCode == PickController.getCaptureRequestCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                PickController.takePhoto(getPickActivity()!!)
            else
                Toast.makeText(context, "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pick_home
    }

    override fun initViews() {
        // view!! means initViews must run after the fragment's view exists; otherwise these
        // lookups throw.
        drawerLayout = view!!.findViewById(R.id.pick_home_drawer)

        val toolbar = view!!.findViewById<Toolbar>(R.id.pick_toolbar)
        toolbar.title = "图片选择"
        getPickActivity()!!.setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(getPickActivity(), drawerLayout, toolbar,
                R.string.pick_drawer_open, R.string.pick_drawer_close)
        // syncState matches the toolbar icon to the drawer's current open or closed state, and the
        // listener keeps the two in step afterwards.
        toggle.syncState()
        drawerLayout?.addDrawerListener(toggle)

        okButton = view!!.findViewById(R.id.pick_home_ok)

        menuRecycler = view!!.findViewById(R.id.pick_home_menu)
        listRecycler = view!!.findViewById(R.id.pick_home_list)
        folderAdapter = FolderAdapter(this)
        menuRecycler?.layoutManager = LinearLayoutManager(getPickActivity())
        menuRecycler?.adapter = folderAdapter
        imageAdapter = PickImageAdapter(this)
        listRecycler?.layoutManager = GridLayoutManager(getPickActivity(), context!!.getScreenWidthDp())
        listRecycler?.adapter = imageAdapter

        okButton?.setOnClickListener {
            val imageValue = imageAdapter?.getCurrentImage()
            // A missing adapter, no current image and a null path all end here, so PickController
            // is never given a null path.
            if (imageValue?.path == null)
                Toast.makeText(getPickActivity(), "请选择一张图片", Toast.LENGTH_SHORT).show()
            else {
                PickController.setPhotoPath(imageValue.path)
                // setPhotoPath has already run, so the chosen path is set before either cropping
                // (free aspect) or direct compression starts.
                if (PickController.isFreeAspect())
                    PickController.startCrop(getPickActivity()!!)
                else
                    PickController.compressImage(getPickActivity()!!)
            }
        }

        // Runtime permission checks exist only from API 23; earlier versions grant storage at
        // install, so the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                ImageScanTask(getPickActivity()!!, null, this)
            else
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PickController.getPickRequestCode())
        } else
            ImageScanTask(getPickActivity()!!, null, this)
    }

    override fun onFoldersLoaded(imageFolders: MutableList<ImageFolder>) {
        folderAdapter?.setFolders(imageFolders)
    }

    /**
     * The drawer closes even when images is null; only a non-null list replaces the grid's
     * contents.
     */
    fun showImages(images: MutableList<ImageValue>?) {
        drawerLayout?.closeDrawer(Gravity.LEFT)
        if (images != null)
            imageAdapter?.setImages(images)
    }
}
