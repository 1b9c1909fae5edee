/*
 * Adds paging support to RecyclerView. A scroll listener asks for the next page when a drag starts
 * with the last item fully visible, the last scroll moving down, and an adapter still reporting
 * more data. The page counter and flags live here. Footer state is read from and hidden on
 * BaseHeaderFooterAdapter instances, either the direct adapter or ones inside a vlayout
 * DelegateAdapter. loadNextPage advances the counter; resetState clears the flags without
 * advancing.
 */
package cn.talnotix.renrenli.views

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import com.alibaba.android.vlayout.DelegateAdapter

class WrapRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /* RecyclerView分页实现需要的参数 */
    var page: Int = 0
    /**
     * Set on each drag start to whether the last item is fully visible; cleared by loadNextPage
     * and resetState.
     */
    var showFooter = false
    var showHeader = false
    var mToTop = false
    var mToBottom = false
    private var refreshing = false
    /**
     * True when the latest scroll moved down (dy > 0).
     */
    private var loading = false

    val LINEAR = 1
    val GRID = 2
    val STAG = 3

    fun isLoad(): Boolean {
        return loading
    }

    /**
     * The page counter starts at 0, so the first load request passes 1.
     */
    fun loadNextPage() {
        page += 1
        showFooter = false
        loading = false
        notifyAdapters()
    }

    fun resetState() {
        showFooter = false
        loading = false
        notifyAdapters()
    }

    /**
     * Hides the footer on the direct adapter, or on each BaseHeaderFooterAdapter found inside a
     * DelegateAdapter. Other adapter types are left untouched.
     */
    fun notifyAdapters() {
        val adapter = adapter
        if (adapter is BaseHeaderFooterAdapter<*>) {
            adapter.hideFooter()
        } else if (adapter is DelegateAdapter) {
            var count: Int = adapter.getAdaptersCount()
            for (i in 0 until count) {
                val pair = adapter.findAdapterByPosition(i)
                if (pair!=null&&pair.second is BaseHeaderFooterAdapter<*>) {
                    count += (pair.second as BaseHeaderFooterAdapter<*>).itemCount
                    (pair.second as BaseHeaderFooterAdapter<*>).hideFooter()
                }
            }
        }
    }

    /**
     * Returns true as soon as one BaseHeaderFooterAdapter reports showFooter(), and false for
     * other or missing adapters.
     */
    fun hasMoreData(): Boolean {
        var ret = false
        val adapter = adapter
        if (adapter is BaseHeaderFooterAdapter<*>) {
            ret = adapter.showFooter()
        } else if (adapter is DelegateAdapter) {
            var count: Int = adapter.getAdaptersCount()
            for (i in 0 until count) {
                val pair = adapter.findAdapterByPosition(i)
                if (pair!=null&&pair.second is BaseHeaderFooterAdapter<*>) {
                    count += (pair.second as BaseHeaderFooterAdapter<*>).itemCount
                    ret = (pair.second as BaseHeaderFooterAdapter<*>).showFooter()
                    if (ret) break
                }
            }
        }
        return ret
    }

    fun setLoad(loading: Boolean) {
        this.loading = loading
    }

    fun setRefresh(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    fun setOnLoadMoreListener(listener: (pageToLoad: Int) -> Unit) {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                setLoad(dy > 0)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (SCROLL_STATE_DRAGGING == newState) {
                    // Requires a LinearLayoutManager or a subclass; any other layout manager fails
                    // this cast.
                    val manager = layoutManager as LinearLayoutManager
                    val lastVisibleWithinViewItemPosition = manager.findLastCompletelyVisibleItemPosition()
                    val lastVisibleItemPosition = manager.itemCount - 1
                    // E.g. with 20 items and item 19 fully visible, showFooter becomes true.
                    showFooter = lastVisibleWithinViewItemPosition == lastVisibleItemPosition
                }

                // All four conditions must hold. loading was set by the previous onScrolled, so
                // the last movement must have been downward.
                if (SCROLL_STATE_DRAGGING == newState && showFooter && isLoad() && hasMoreData()) {
                    listener(page + 1)
                }
            }
        })
    }

}
