/*
 * Supplies a vlayout DelegateAdapter base that places an optional header at position 0, the items
 * next and an optional footer last, all in one linear column. Subclasses provide the row layout
 * and bindItem, and they may override the header, footer and empty view hooks. When showEmpty is
 * set, the whole adapter collapses to a single row. onCreateViewHolder records the context and
 * parent that getEmptyView inflates with. The add, remove and footer methods change items or flags
 * and then send matching notifications.
 */
package cn.talnotix.renrenli.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.talnotix.renrenli.R
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper

import com.alibaba.android.vlayout.layout.LinearLayoutHelper

/**
 * 带有 header、footer 的基类适配器
 */
abstract class BaseHeaderFooterAdapter<D> : DelegateAdapter.Adapter<SparseViewHolder>() {

    /**
     * items is public, so editing it directly skips every adapter notification.
     */
    val items = ArrayList<D>()
    private var hasHeader = false
    private var hasFooter = false
    /**
     * While this flag is true, getItemCount returns 1 whatever the header, footer and item states
     * are.
     */
    private var showEmpty = false
    private val TYPE_HEADER = 1
    private val TYPE_NORMAL = 2
    private val TYPE_FOOTER = 3
    private val TYPE_EMPTY = 4

    /**
     * Set on each onCreateViewHolder call, so it is null until the first view holder is created.
     */
    var context: Context? = null
        private set
    var parent: ViewGroup? = null
        private set

    abstract fun getLayoutId(): Int

    abstract fun bindItem(data: D?, holder: SparseViewHolder?, index: Int)

    open fun getHeaderView(): View? {
        return null
    }

    open fun getFooterView(): View? {
        return null
    }

    open fun getEmptyView(): View? {
        return LayoutInflater.from(context).inflate(R.layout.view_empty, parent, false)
    }

    /**
     * 添加数据
     */
    fun addItem(data: D, index: Int = items.size): BaseHeaderFooterAdapter<D> {
        items.add(index, data)
        // Adapter positions are shifted by one when a header exists: index 0 becomes position 1.
        notifyItemInserted(if (hasHeader) index + 1 else index)
        // The list is never empty right after an add, so this always takes the hide branch.
        if (showEmpty && items.isEmpty()) showEmptyState()
        else hideEmptyState()
        return this
    }

    /**
     * 添加数据
     */
    open fun addItems(newDatas: List<D>, index: Int = items.size): BaseHeaderFooterAdapter<D> {
        // Refreshes the whole data set instead of notifying a range; adding an empty list leaves
        // an empty state as it was.
        items.addAll(index, newDatas)
        notifyDataSetChanged()
        if (showEmpty && items.isEmpty()) showEmptyState()
        else hideEmptyState()
        return this
    }

    /**
     * With a header, a footer and 3 items the count is 5; with showEmpty set it is 1.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (hasHeader) count += 1
        if (hasFooter) count += 1
        return if (!showEmpty) {
            count + items.size
        } else 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // At position 0 the header wins over the empty row; for example, with a header and
            // showEmpty both set, the single row is typed as the header.
            position == 0 -> when {
                hasHeader -> TYPE_HEADER
                showEmpty -> TYPE_EMPTY
                else -> TYPE_NORMAL
            }
            position == itemCount - 1 -> when {
                hasFooter -> TYPE_FOOTER
                else -> TYPE_NORMAL
            }
            else -> TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SparseViewHolder {
        this.context = parent?.context
        this.parent = parent
        // If a hook returns null, control falls through and the normal row layout is inflated
        // instead.
        if (viewType == TYPE_HEADER) {
            val headerView = getHeaderView()
            if (headerView != null) {
                return SparseViewHolder(headerView)
            }
        } else if (viewType == TYPE_FOOTER) {
            val footerView = getFooterView()
            if (footerView != null) {
                return SparseViewHolder(footerView)
            }
        } else if (viewType == TYPE_EMPTY) {
            val emptyView = getEmptyView()
            if (emptyView != null) {
                return SparseViewHolder(emptyView)
            }
        }
        val view = LayoutInflater.from(parent?.context)
                .inflate(getLayoutId(), parent, false)
        return SparseViewHolder(view)
    }

    override fun onBindViewHolder(holder: SparseViewHolder?, position: Int) {
        // header、footer 与空视图不绑定数据
        if ((hasHeader && position == 0) || (showEmpty && position == 0) || (hasFooter && itemCount - 1 == position)) {
            return
        }
        // Converts an adapter position to an items index: with a header, position 3 gives index 2.
        var index = position
        if (hasHeader) {
            index -= 1
        }
        // An empty list makes bindItem receive null data, with the computed index.
        bindItem(if (items.isNullOrEmpty()) null else items[index], holder, index)
    }

    fun removeItem(data: D) {
        // indexOf uses equals and only the first match is removed; data that is not found leaves
        // the list unchanged.
        val index = items.indexOf(data)
        if (-1 < index) {
            items.removeAt(index)
            notifyItemRemoved(if (hasHeader) index + 1 else index)
        }
        if (showEmpty && items.isEmpty()) {
            showEmptyState()
        }
    }

    fun removeItemAt(position: Int) {
        // An out-of-range position makes removeAt throw IndexOutOfBoundsException; a stored null
        // is removed without a notification.
        val removedData = items.removeAt(position)
        if (removedData != null) {
            notifyItemRemoved(if (hasHeader) position + 1 else position)
        }
        if (showEmpty && items.isEmpty()) {
            showEmptyState()
        }
    }

    /**
     * Only sets the flag; the caller has to trigger a refresh.
     */
    fun setHasFooter(hasFooter: Boolean) {
        this.hasFooter = hasFooter
    }

    fun setShowEmpty(showEmpty: Boolean) {
        this.showEmpty = showEmpty
    }

    /**
     * The position is used as an adapter position, with no header offset.
     */
    fun updateFooter(position: Int) {
        notifyItemChanged(position)
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper()
    }

    /**
     * Does nothing on an already empty list; otherwise it empties the list and switches to the
     * empty row, which refreshes everything again.
     */
    fun clearItems() {
        if (items.count() != 0) {
            notifyDataSetChanged()
            items.clear()
            showEmptyState()
        }
    }

    /**
     * Returns true only when a footer view exists and is not yet shown. With a header and 2 items
     * the count becomes 4, so the insert is at 3. Otherwise, if a header view exists, the last row
     * is refreshed.
     */
    fun showFooter(): Boolean {
        if (getFooterView() != null && !hasFooter) {
            hasFooter = true
            notifyItemInserted(itemCount - 1)
            return true
        }
        if (getHeaderView() != null) {
            notifyItemChanged(itemCount - 1)
        }
        return false
    }

    fun hideFooter() {
        if (hasFooter) {
            notifyDataSetChanged()
        }
        if (hasFooter) {
            hasFooter = false
            // After the flag is cleared, itemCount equals the footer's old position: a header, 2
            // items and a footer give 4, then 3.
            notifyItemRemoved(itemCount)
        }
    }

    fun showEmptyState() {
        showEmpty = true
        // A full refresh is used because the count collapses to 1.
        notifyDataSetChanged()
    }

    fun hideEmptyState() {
        // Only a shown empty row is removed.
        if (showEmpty) {
            showEmpty = false
            // Position 0 is where the empty row sat.
            notifyItemRemoved(0)
        }
    }
}
