/*
 * Binds goods list items that are either image strings, loaded through the holder's setImage, or
 * Bitmaps, set directly on the ImageView. loadQrCode appends a generated registration QR bitmap as
 * one more item. When longClickEnabled is set, a long press on a string item hands saving to
 * AppUtils, while a Bitmap item is written as PNG to a public picture file and a toast reports the
 * result. Items of any other type bind nothing.
 */
package cn.talnotix.renrenli.goods

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.common.createRegisterQrCode
import java.io.FileOutputStream
import java.io.IOException

/**
 * Defaults to false, and JvmOverloads also gives Java callers a no-argument constructor with
 * long-press saving off.
 */
class GoodsImageBinder @JvmOverloads constructor(
    private val longClickEnabled: Boolean = false
) : BaseHeaderFooterAdapter<Any>() {

    override fun getLayoutId(): Int {
        return R.layout.list_item_goods_image
    }

    fun loadQrCode(context: Context) {
        val bitmap = context.createRegisterQrCode()
        // A null bitmap adds no item, so the list stays unchanged.
        if (bitmap != null) addItem(bitmap)
    }

    override fun bindItem(item: Any?, holder: SparseViewHolder?, position: Int) {
        if (item is String) {
            holder?.setImage(item, R.id.image)
            // Returning true consumes the long press, so no click follows it.
            if (longClickEnabled) holder?.itemView?.setOnLongClickListener {
                context?.let { AppUtils.saveImage(it, item) }
                true
            }
        } else if (item is Bitmap) {
            holder?.findView<ImageView>(R.id.image)?.setImageBitmap(item)
            if (longClickEnabled) holder?.itemView?.setOnLongClickListener {
                // Every save uses the name "qrcode.png", so repeated saves aim at the same file.
                val file = context?.let { AppUtils.getPublicPictureFile(it, "qrcode.png") }
                // A file that cannot be written, as without the storage permission, is told instead.
                try {
                    FileOutputStream(file!!).use { out ->
                        item.compress(Bitmap.CompressFormat.PNG, 100, out)
                        // Runs inside use only after compress returns, before the stream is
                        // closed.
                        context?.let { AndroidUtils.showWarningToast(it, "图片已成功保存至:" + file.absolutePath) }
                    }
                } catch (e: IOException) {
                    context?.let { AndroidUtils.showToast(it, "应用没有设备读写权限") }
                }
                true
            }
        }
    }

}
