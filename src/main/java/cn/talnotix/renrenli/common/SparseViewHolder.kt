/*
 * A view holder that caches child views by id in a SparseArray, so repeated lookups skip
 * findViewById. Its setters for text and images do nothing when given a null value.
 */
package cn.talnotix.renrenli.common

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class SparseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    fun <V> findView(id: Int): V {
        var view = views[id]
        if (view == null) {
            // A missing id stores null, so the lookup is repeated on the next call.
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        // The cast is unchecked, so a wrong type parameter fails only where the view is used.
        return view as V
    }

    fun setViewText(text: CharSequence?, id: Int) {
        val textView = findView<TextView>(id)
        textView.text = text
    }

    fun setTextRes(text: Int?, id: Int) {
        if (text != null) {
            val textView = findView<TextView>(id)
            textView.text = itemView.context.getString(text)
        }
    }

    fun setImage(url: String?, id: Int) {
        if (url != null) {
            val imageView = findView<ImageView>(id)
            AppUtils.loadImageFromUrl(url, imageView)
        }
    }

    fun setImageRes(db:Int?, id:Int){
        if(db!=null){
            val imageView = findView<ImageView>(id)
            AppUtils.loadImageRes(db, imageView)
        }
    }
}
