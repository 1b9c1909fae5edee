/*
 * Shows a grid of images in which an entry without a path acts as a camera button, and keeps a
 * single checked image in currentPosition. setImages replaces the whole list. bindImage either
 * wires the capture entry to the camera, asking for the permission first, or loads the photo,
 * opens DetailFragment on tap and moves the check when it is toggled. The getters and setter
 * expose the list, the selection and the fragment to callers.
 */
package unnamed

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import com.bumptech.glide.Glide
import xyz.obtelin.simplepicker.PickController
import cn.talnotix.renrenli.R
import xyz.obtelin.simplepicker.bean.ImageValue
import xyz.obtelin.simplepicker.ui.DetailFragment
import xyz.obtelin.simplepicker.ui.PickFragment

class PickImageAdapter(private val fragment: PickFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0, so for a list that begins with the capture entry getCurrentImage returns that
     * entry until a photo is checked.
     */
    private var currentPosition: Int = 0
    private var images = ArrayList<ImageValue>()

    override fun getItemCount(): Int {
        return images.size
    }

    fun createImageView(group: ViewGroup?, position: Int): CachedViewHolder {
        return with(fragment.getPickActivity()?.layoutInflater?.inflate(R.layout.item_pick_image, group, false)) {
            CachedViewHolder(this)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindImage(holder as CachedViewHolder?, position)
    }

    /**
     * Clears the old rows and reports their removal before adding and reporting the new ones;
     * currentPosition is left unchanged.
     */
    fun setImages(imageValues: MutableList<ImageValue>) {
        val oldCount = images.size
        images.clear()
        notifyItemRangeRemoved(0, oldCount)
        val count = imageValues.size
        images.addAll(imageValues)
        notifyItemRangeInserted(0, count)
    }

    fun bindImage(holder: CachedViewHolder?, position: Int) {
        val value = images[position]

        val img = holder?.getView<ImageView>(R.id.pick_image_img)
        val check = holder?.getView<RadioButton>(R.id.pick_image_check)

        // An image without a path is the capture entry
        if (value.path == null) {
            img?.scaleType = ImageView.ScaleType.CENTER
            check?.visibility = View.GONE
            Glide.with(fragment).load(R.drawable.ic_action_capture).into(img)
            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // With the camera permission the photo is taken at once; otherwise the
                    // permission is requested with the capture request code.
                    if (fragment.hasPermission(Manifest.permission.CAMERA)) {
                        PickController.takePhoto(fragment.getPickActivity()!!)
                    } else {
                        fragment.requestPermission(Manifest.permission.CAMERA, PickController.getCaptureRequestCode())
                    }
                }
            })
        } else {
            img?.scaleType = ImageView.ScaleType.CENTER_CROP
            check?.visibility = View.VISIBLE
            Glide.with(fragment).load(value.path).into(img)
            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val bundle: Bundle = Bundle()
                    // When the first item is the capture entry it is left out of the images passed on
                    val notAdd = images[0].path == null
                    // For example, images [capture, a, b] gives notAdd true and values [a, b].
                    // Tapping b still sends index 2, the adapter position, together with the
                    // notAdd flag.
                    val values = Array(if (notAdd) images.size - 1 else images.size) { if (notAdd) images[it + 1] else images[it] }
                    bundle.putBoolean("notAdd", notAdd)
                    bundle.putParcelableArray("images", values)
                    bundle.putInt("index", position)
                    fragment.getPickActivity()?.showFragment(DetailFragment::class.java, bundle)
                }
            })
            // The listener is attached before isChecked is set, so a recycled button never fires
            // the listener of its previous row. When this binding checks the button,
            // currentPosition already equals position and the guard skips the update.
            check?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, b: Boolean) {
                    // Unchecking does nothing, and only the old and new rows are rebound.
                    if (b && currentPosition != position) {
                        notifyItemChanged(currentPosition)
                        currentPosition = position
                        notifyItemChanged(currentPosition)
                    }
                }
            })
            check?.isChecked = currentPosition == position
        }
    }

    override fun onCreateViewHolder(group: ViewGroup?, position: Int): RecyclerView.ViewHolder {
        return createImageView(group, position)
    }

    fun getImages(): ArrayList<ImageValue> {
        return images
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    /**
     * Throws if the list is empty or if currentPosition is past its end.
     */
    fun getCurrentImage(): ImageValue {
        return this.images[currentPosition]
    }

    fun getFragment(): PickFragment {
        return fragment
    }
}
