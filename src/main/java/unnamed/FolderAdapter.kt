/*
 * Lists image folders and keeps one of them selected. setFolders swaps in a new list and passes
 * the first folder's images to the PickFragment. bindFolder fills each row with a cover, name,
 * image count and radio button. A row tap moves the selection and passes that folder's images on.
 * currentPosition is shared between binding and the click handlers, and only the rows at the old
 * and new selection are rebound when it changes.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bumptech.glide.Glide
import cn.talnotix.renrenli.R
import xyz.obtelin.simplepicker.bean.ImageFolder
import xyz.obtelin.simplepicker.ui.PickFragment

class FolderAdapter(val fragment: PickFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the selected folder; setFolders does not reset it when it replaces the list.
     */
    var currentPosition: Int = 0
    private var folders: MutableList<ImageFolder>? = null

    override fun getItemCount(): Int {
        return if (folders == null) 0 else folders!!.size
    }

    fun createFolderView(group: ViewGroup?, position: Int): CachedViewHolder {
        return with(fragment.getPickActivity()?.layoutInflater?.inflate(R.layout.item_cimple_pick_folder, group, false)) {
            CachedViewHolder(this)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindFolder(holder as CachedViewHolder?, position)
    }

    /**
     * The list must be non-empty, because imageFolders[0] is read unconditionally. The old rows
     * are reported removed before the field changes, and the new rows are then reported inserted.
     */
    fun setFolders(imageFolders: MutableList<ImageFolder>) {
        if (folders != null)
            notifyItemRangeRemoved(0, folders!!.size)
        this.folders = imageFolders
        notifyItemRangeInserted(0, imageFolders.size)
        fragment.showImages(imageFolders[0].images)
    }

    fun bindFolder(holder: CachedViewHolder?, position: Int) {
        val folder = folders?.get(position)

        val cover = holder?.getView<ImageView>(R.id.pick_folder_cover)
        val folderName = holder?.getView<TextView>(R.id.pick_folder_name)
        val count = holder?.getView<TextView>(R.id.pick_folder_count)
        val check = holder?.getView<RadioButton>(R.id.pick_folder_check)
        // A null folder, or a folder with no selected image, gets the default drawable and a zero
        // count.
        if (folder?.selectedImage == null) {
            Glide.with(fragment).load(R.drawable.ic_default_image).into(cover)
            count?.text = "共有0张图片"
        } else {
            Glide.with(fragment).load(folder.selectedImage?.path).into(cover)
            // A first image without a path is the capture entry and is not counted
            if (folder.images[0].path == null) {
                // For example, images [capture, a, b] gives a count of 2.
                count?.text = "共有" + (folder.images.size - 1) + "张图片"
            } else {
                count?.text = "共有" + folder.images.size + "张图片"
            }
        }

        check?.isChecked = currentPosition == position
        folderName?.text = folder?.name

        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Tapping another row rebinds the old and new rows so only one radio is checked.
                // Tapping the already selected row passes null to showImages instead.
                if (currentPosition != position) {
                    notifyItemChanged(currentPosition)
                    currentPosition = position
                    notifyItemChanged(currentPosition)
                    fragment.showImages(folder?.images)
                } else {
                    fragment.showImages(null)
                }
            }
        })
    }

    override fun onCreateViewHolder(group: ViewGroup?, position: Int): RecyclerView.ViewHolder {
        return createFolderView(group, position)
    }
}
