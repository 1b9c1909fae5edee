package unnamed

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View

class CachedViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View?>()

    /** Finds a child view once and serves later lookups from the cache. */
    fun <T> getView(id: Int): T {
        var view = views.get(id)
        // A cached null counts as missing, so ids not found are searched again on each call.
        if (view == null) {
            view = itemView?.findViewById(id)
            views.append(id, view)
        }
        return view as T
    }
}
