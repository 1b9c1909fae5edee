package xyz.obtelin.simplepicker.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.aj
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import unnamed.DetailAdapter
import xyz.obtelin.simplepicker.PickController
import xyz.obtelin.simplepicker.Resources2
import xyz.obtelin.simplepicker.bean.ImageValue

class DetailFragment: BasePickFragment() {

    private var recyclerView: RecyclerView? = null
    private var images: Array<ImageValue>? = null
    private var index: Int = 0
    private var currentView: View? = null

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(Resources2.Menus.menu_detail, menu)
    }

    override fun a(item: MenuItem?): Boolean {
        if (Resources2.Id.menu_detail == item?.itemId) {
            // Only the image at the current index is passed on. index must stay within images or
            // get throws.
            val value: ImageValue? = images?.get(index)
            PickController.setPhotoPath(value?.path)
            PickController.proceed(getPickActivity()!!)
            return true
        }
        return super.a(item)
    }

    override fun getLayoutId() = Resources2.Layout.fragment_detail

    override fun initViews() {
        d(true)
        images = i().getParcelableArray("images") as Array<ImageValue>
        index = i().getInt("index")
        // With notAdd set, the incoming index shifts down by one, e.g. 3 becomes 2.
        if (i().getBoolean("notAdd"))
            index -= 1
        recyclerView = x()!!.findViewById(Resources2.Id.fragment_detail)
        aj().a(recyclerView)
        val context = k()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setAdapter(DetailAdapter(this, images!!))
        recyclerView?.a(index)
        val toolbar = x()!!.findViewById<Toolbar>(Resources2.Id.pick_toolbar)
        // The title is 1-based: index 0 of 5 images shows "1/5".
        toolbar.setTitle("${index + 1}/${images?.size}")
        getPickActivity()?.setSupportActionBar(toolbar)
        getPickActivity()?.supportActionBar!!.a(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                l()!!.onBackPressed()
            }
        })
    }

    fun updateTitle() = getPickActivity()!!.supportActionBar!!.a("${index + 1}/${images?.size}")

    override fun y() {
        super.y()
        // The last view given to callback a is remembered. When a different view goes through
        // callback b, index is recomputed from the remembered view and the title is refreshed. A
        // null recyclerView resets index to 0.
        recyclerView?.a(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun a(view: View) {
                currentView = view
            }

            override fun b(view: View) {
                if (view != currentView) {
                    index = recyclerView?.f(currentView) ?: 0
                    updateTitle()
                }
            }
        })
    }
}
