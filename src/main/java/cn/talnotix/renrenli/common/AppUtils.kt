/*
 * Collects shared UI helpers built around Glide, the login token and fragment navigation. The URL
 * builders put paths after BASE_URL, and the picture loaders pass those URLs to Glide, which shows
 * a placeholder until the image arrives. setupBanner and requireLogin cast their Context to
 * AppActivity so they can start fragments. saveImage downloads through Glide and copies the result
 * into the public DCIM directory from getPublicPictureFile. The back-press helpers walk a
 * FragmentManager's fragments and ask each BackPressHandler in turn.
 */
package cn.talnotix.renrenli.common

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.widget.ImageView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.entities.AdBanner
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.routeUrl
import cn.talnotix.renrenli.goods.GoodsFragment
import cn.talnotix.renrenli.home.banner.GlideLoader
import cn.talnotix.renrenli.my.LoginFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.youth.banner.Banner

import java.io.File
import java.io.IOException
import java.net.URLEncoder

import unnamed.TokenStore

object AppUtils {

    /**
     * BASE_URL is a var read at call time, so assigning it changes every URL built afterwards;
     * paths are appended with no separator, so it must end with a slash.
     */
    var BASE_URL = "https://shop.example/"

    /**
     * For example, pictureId 42 gives BASE_URL followed by WebApi/Public/picture/42.
     */
    fun getPictureUrl(pictureId: Long): String {
        return BASE_URL + "WebApi/Public/picture/$pictureId"
    }

    /**
     * The token is URL-encoded as UTF-8 so characters such as + or / survive inside the query
     * string.
     */
    fun getShareGoodsPicUrl(context: Context?, goodsId: Long): String {
        return BASE_URL +
                "WebApi/Public/ShareGoodsPic/$goodsId?token=${URLEncoder.encode(TokenStore.getToken(context), "utf-8")}"
    }

    /**
     * Loads with no placeholder, and a null view makes the call do nothing.
     */
    fun loadImageRes(imageRes: Int, imgView: ImageView?) {
        if (imgView != null) {
            Glide.with(imgView.context)
                    .load(imageRes)
                    .into(imgView)
        }
    }

    @JvmStatic
    fun loadPicture(pictureId: Long, imgView: ImageView?, @DrawableRes placeHolderRes: Int = R.drawable.img_loading) {
        if (imgView != null) {
            Glide.with(imgView.context)
                    .load(getPictureUrl(pictureId))
                    .apply(RequestOptions.placeholderOf(placeHolderRes))
                    .into(imgView)
        }
    }

    fun loadImageFromUrl(url: String, imgView: ImageView?, @DrawableRes placeHolderRes: Int = R.drawable.img_loading) {
        if (imgView != null) {
            Glide.with(imgView.context)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(placeHolderRes))
                    .into(imgView)
        }
    }

    /**
     * The source is passed straight to Glide's load, which accepts types such as String, Uri, File
     * or a resource id.
     */
    fun loadImageAny(imageRes: Any, imgView: ImageView?, @DrawableRes placeHolderRes: Int = R.drawable.img_loading) {
        if (imgView != null) {
            Glide.with(imgView.context)
                    .load(imageRes)
                    .apply(RequestOptions.placeholderOf(placeHolderRes))
                    .into(imgView)
        }
    }

    /**
     * An empty list returns at once, leaving the banner unconfigured and unstarted; mContext must
     * be an AppActivity because it is cast when a banner is clicked.
     */
    @JvmStatic
    fun setupBanner(mContext: Context, banner: Banner, data: List<AdBanner>, withoutLayer: Boolean = false) {
        if (data.isNotEmpty()) {
            banner.setOnBannerListener { position ->
                val navigator = mContext as AppActivity
                val adBanner = data[position]
                val bundle = Bundle()
                val directType = adBanner.directType
                // For goods banners the url field must hold a numeric goods id; any other text
                // makes parseLong throw NumberFormatException on click.
                if (directType == AdBanner.Companion.directToGoods) {
                    bundle.putLong("goodsId", java.lang.Long.parseLong(adBanner.url))
                    navigator.startFragment(GoodsFragment::class, bundle = bundle)
                } else if (directType == AdBanner.Companion.directToUrl) {
                    routeUrl(navigator, adBanner.url)
                } else {
                    AndroidUtils.showToast(mContext, "没有外链")
                }
            }
            // The loader is set before update and start so that the images for the new data are
            // fetched through Glide.
            banner.setImageLoader(GlideLoader())
            banner.update(data)
            banner.setIndicatorGravity(7)
            banner.setBannerStyle(1)
            banner.start()
        }
    }

    /**
     * Without a token it opens LoginFragment, skips the block and returns false; otherwise it runs
     * the block and returns true. The context must be an AppActivity.
     */
    @JvmStatic
    fun requireLogin(context: Context, onLoginBlock: (() -> Unit)? = null): Boolean {
        return if (!isTokenPresent(context)) {
            val navigator = context as AppActivity
            navigator.startFragment(LoginFragment::class)
            false
        } else {
            onLoginBlock?.invoke()
            true
        }
    }

    @JvmStatic
    fun saveImage(context: Context, url: String) {
        // Glide fetches the image into its own cached File, which is then copied to DCIM under its
        // cache name plus .jpg.
        Glide.with(context)
                .asFile() //download as a file since this will be saved to files
                .load(url)
                .into(object : SimpleTarget<File>() {
                    override fun onResourceReady(res: File?, transition: Transition<in File>?) {
                        if (res != null) {
                            val pictureFile = getPublicPictureFile(context, "${res.name}.jpg")
                            // A file that cannot be written, as without the storage permission, is told instead.
                            try {
                                // An existing file with the same name is kept, not overwritten,
                                // and the success toast is still shown.
                                if (!pictureFile.exists()) {
                                    res.copyTo(pictureFile)
                                }
                                AndroidUtils.showWarningToast(context, "图片已成功保存至:${pictureFile.absolutePath}")
                            } catch (e: IOException) {
                                AndroidUtils.showToast(context, "应用没有设备读写权限")
                            }
                        }
                    }
                })
    }

    fun isTokenPresent(context: Context): Boolean {
        // TextUtils.isEmpty treats both null and "" as empty, so either one counts as logged out.
        return !TextUtils.isEmpty(TokenStore.getToken(context))
    }

    fun backPressHandledBy(fragment: Fragment?): Boolean {
        // Only fragments implementing BackPressHandler and handling the press can qualify.
        return fragment != null && fragment.isAdded && fragment.isVisible && fragment is BackPressHandler && fragment.handleBackPress()
    }

    /**
     * Fragments are tried from last to first, so the most recently added one gets the first
     * chance; the walk stops at the first one that handles the press, and a null list returns
     * false.
     */
    fun backPressHandledIn(fragmentManager: FragmentManager): Boolean {
        val fragmentList = fragmentManager.fragments
        fragmentList?.indices?.reversed()?.forEach { i ->
            if (backPressHandledBy(fragmentList[i])) {
                return true
            }
        } ?: return false
        return false
    }

    /**
     * 获取下载图片文件
     * @param name 文件名
     */
    fun getPublicPictureFile(context: Context, name: String): File {
        // Only the path is built here; the file and directory are not created.
        val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        return File(dcimDir, name)
    }
}
