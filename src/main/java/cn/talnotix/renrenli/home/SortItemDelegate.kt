/*
 * Binds one category tile with its icon and name. On a tap, the tile routes by the category id.
 * The stored area-sort id opens AreaFragment, the stored game-sort id opens the game web page, and
 * any other id opens SortDetailFragment with the id under "sort".
 */
package cn.talnotix.renrenli.home

import android.os.Bundle
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.Sort
import cn.talnotix.renrenli.extend.openGameWeb
import cn.talnotix.renrenli.home.coin.AreaFragment
import cn.talnotix.renrenli.sort.SortDetailFragment
import unnamed.TokenStore

class SortItemDelegate : BaseHeaderFooterAdapter<Sort>() {
    override fun getLayoutId() = R.layout.view_sort_item

    override fun bindItem(o: Sort?, holder: SparseViewHolder?, position: Int) {
        val imageView = holder?.findView<ImageView>(R.id.sort_icon)
        // A null sort or icon falls back to picture id 0, and a null name to empty text.
        AppUtils.loadImageFromUrl(AppUtils.getPictureUrl(o?.icon ?: 0), imageView)

        holder?.setViewText(o?.name ?: "", R.id.sort_title)

        holder?.itemView?.setOnClickListener {
            val context = context as AppActivity

            // Both special ids are read from TokenStore at tap time, so a tile follows whatever
            // values are stored when it is tapped.
            val gameSort = TokenStore.getGameSortId(context)
            val areaSort = TokenStore.getAreaSortId(context)
            val extras = Bundle()

            when (o?.id) {
                // The area id is checked first, so if both stored ids were equal the tile would
                // open AreaFragment.
                areaSort -> context.startFragment(AreaFragment::class)
                gameSort -> openGameWeb(context)
                else -> {
                    extras.putLong("sort", o?.id ?: 0)
                    context.startFragment(SortDetailFragment::class, bundle = extras)
                }
            }
        }
    }
}
