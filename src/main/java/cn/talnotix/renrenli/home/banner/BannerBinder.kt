/*
 * Binds one banner row of a header/footer list. Given a list of AdBanner entries, it finds the
 * banner view and two dividers in the row's holder. It shows each divider only when its matching
 * constructor flag is set, then hands the list and the adapter's context to AppUtils.setupBanner.
 */
package cn.talnotix.renrenli.home.banner

import android.view.View
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.AdBanner
import com.youth.banner.Banner
import cn.talnotix.renrenli.R

class BannerBinder(private val topVisible: Boolean = false, private val bottomVisible: Boolean = false) : BaseHeaderFooterAdapter<List<AdBanner>>() {

    override fun getLayoutId(): Int {
        return R.layout.list_item_banner
    }

    override fun bindItem(list: List<AdBanner>?, holder: SparseViewHolder?, position: Int) {

        // A null list leaves the row as it is.
        list ?: return

        val banner = holder?.findView<Banner?>(R.id.banner)
        val topDivider = holder?.findView<View?>(R.id.divider1)
        val bottomDivider = holder?.findView<View?>(R.id.divider2)

        // Dividers are only ever switched to VISIBLE here, so their hidden state comes from the
        // layout.
        if (topVisible) {
            topDivider?.visibility = View.VISIBLE
        }

        if (bottomVisible) {
            bottomDivider?.visibility = View.VISIBLE
        }

        banner?.let { bannerView -> context?.let { AppUtils.setupBanner(it, bannerView, list) } }
    }
}
