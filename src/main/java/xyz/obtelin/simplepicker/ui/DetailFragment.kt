/*
 * Shows a set of images as a horizontally snapping pager from a given position, titled
 * position/total. Arguments supply the images, the start index and a notAdd flag; the menu action
 * hands the current image's path to PickController and proceeds. A child-attach listener tracks
 * the page in view so the index and title follow swipes.
 */
package xyz.obtelin.simplepicker.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.PagerSnapHelper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import unnamed.DetailAdapter
import xyz.obtelin.simplepicker.PickController
import cn.talnotix.renrenli.R
import xyz.obtelin.simplepicker.bean.ImageValue

class DetailFragment: BasePickFragment() {

    private var recyclerView: RecyclerView? = null
    private var images: Array<ImageValue>? = null
    private var index: Int = 0
    private var currentView: View? = null

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_detail, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (R.id.menu_detail == item?.itemId) {
            PickController.setPhotoPath(images?.get(index)?.path)
            PickController.proceed(getPickActivity()!!)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId() = R.layout.fragment_detail

    override fun initViews() {
        setHasOptionsMenu(true)
        // Needs arguments holding an images Parcelable array and an index; missing arguments
        // throw.
        images = arguments!!.getParcelableArray("images") as Array<ImageValue>
        index = arguments!!.getInt("index")
        // With notAdd set the incoming index is shifted down by one, e.g. index 3 shows position 2
        // titled 3/n.
        if (arguments!!.getBoolean("notAdd"))
            index -= 1
        recyclerView = view!!.findViewById(R.id.fragment_detail)
        // The snap helper makes each fling settle on a single page.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        recyclerView?.setAdapter(DetailAdapter(this, images!!))
        recyclerView?.scrollToPosition(index)
        val toolbar = view!!.findViewById<Toolbar>(R.id.pick_toolbar)
        toolbar.setTitle("${index + 1}/${images?.size}")
        getPickActivity()?.setSupportActionBar(toolbar)
        getPickActivity()?.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity!!.onBackPressed()
            }
        })
    }

    fun updateTitle() = getPickActivity()!!.supportActionBar!!.setTitle("${index + 1}/${images?.size}")

    override fun onResume() {
        super.onResume()
        recyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                currentView = view
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // When a page other than the last attached one leaves, the last attached page is
                // taken as current and its adapter position becomes the index.
                if (view != currentView) {
                    index = recyclerView?.getChildAdapterPosition(currentView) ?: 0
                    updateTitle()
                }
            }
        })
    }
}
