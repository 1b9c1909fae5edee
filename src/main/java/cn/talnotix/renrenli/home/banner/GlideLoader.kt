/*
 * Image loader for the banner library: it loads an AdBanner's picId into the image view
 * fit-centered, passing the default banner drawable along.
 */
package cn.talnotix.renrenli.home.banner

import android.content.Context
import android.widget.ImageView
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.AdBanner
import com.youth.banner.loader.ImageLoader
import cn.talnotix.renrenli.R

class GlideLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {

        // Every item given to the banner must be an AdBanner, or this cast throws.
        val banner = path as AdBanner

        imageView?.scaleType = ImageView.ScaleType.FIT_CENTER
        AppUtils.loadPicture(banner.picId, imageView, R.drawable.ic_banner_default)

    }
}
