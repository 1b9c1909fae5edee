/*
 * Shows each ImageValue from a fixed array as one item. Each holder is inflated from the detail
 * layout through the fragment's pick activity, and on bind Glide loads the image's path into the
 * holder's photo view.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import cn.talnotix.renrenli.R
import xyz.obtelin.simplepicker.bean.ImageValue
import xyz.obtelin.simplepicker.ui.BasePickFragment

class DetailAdapter(private val fragment: BasePickFragment, private val images: Array<ImageValue>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * The position argument is unused because every item shares one layout. If the activity or
     * inflater is null, the holder gets a null item view.
     */
    fun createDetailView(group: ViewGroup?, position: Int): CachedViewHolder {
        return with(fragment.getPickActivity()?.layoutInflater?.inflate(R.layout.item_detail, group, false)) {
            CachedViewHolder(this)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindDetail(holder as CachedViewHolder?, position)
    }

    fun bindDetail(holder: CachedViewHolder?, position: Int) {
        val value = images[position]
        val photo = holder?.getView<ImageView>(R.id.detail_photo)
        // Glide is tied to the fragment, so loads follow its lifecycle.
        Glide.with(fragment).load(value.path).into(photo)
    }

    override fun onCreateViewHolder(group: ViewGroup?, position: Int): RecyclerView.ViewHolder {
        return createDetailView(group, position)
    }
}
