/*
 * An adapter listing three share targets, each row showing an icon and a label. Tapping a row
 * shares the page given in the constructor through WeChatHelper.
 */
package cn.talnotix.renrenli.common

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.wxapi.WeChatHelper

class ShareItem(private val title:String, private val content:String, private val link:String, private val cover:Bitmap?, private val bundle: Bundle?) : BaseHeaderFooterAdapter<Pair<Int, Int>>() {

    init {
        addItems(listOf(
                Pair(R.drawable.wx_friend, R.string.share_friend),
                Pair(R.drawable.wx_friends, R.string.share_moment),
                Pair(R.drawable.wx_favorite, R.string.share_favorite)))
    }

    override fun getLayoutId(): Int {
        return R.layout.item_share
    }

    override fun bindItem(item: Pair<Int, Int>?, holder: SparseViewHolder?, position: Int) {
        if (item != null) {
            val imageView = holder?.findView<ImageView>(R.id.share_icon)
            AppUtils.loadImageRes(item.first, imageView)
            holder?.setTextRes(item.second, R.id.share_label)

            holder?.itemView?.setOnClickListener {
                shareTo(position)
            }
        }
    }


    fun shareTo(position: Int){

        // The row position becomes the scene value: 0, 1 and 2 for the friend, moment and favorite
        // rows. Reordering addItems changes the scene each row sends.
        var scene = position
        WeChatHelper.init(context as Context)
        // context comes from the adapter base and must be set before a row is tapped, or !!
        // throws.
        WeChatHelper.shareWebpage(context!!, cover, link, title, content, scene, bundle)
    }
}
