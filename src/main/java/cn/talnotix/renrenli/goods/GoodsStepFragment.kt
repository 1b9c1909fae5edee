/*
 * Shows two share options for a goods item, the single share picture for its id above a
 * three-column grid of its images whose adapter runs loadQrCode, and each button opens
 * GoodsShareFragment with the arguments for just one of them.
 */
package cn.talnotix.renrenli.goods

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils

class GoodsStepFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_step
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(R.string.goods_share_us)
        // getLong yields 0 when the argument is absent.
        val id = arguments.getLong("id")
        val imagesStr = arguments.getStringArray("images")
        AppUtils.loadImageFromUrl(AppUtils.getShareGoodsPicUrl(context, id), view.findViewById<ImageView>(R.id.goodsStepImgOne))
        val adapter = GoodsImageBinder()
        view.findViewById<RecyclerView>(R.id.goodsStepImgTwo).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<RecyclerView>(R.id.goodsStepImgTwo).adapter = adapter
        adapter.addItems(imagesStr.asList())
        adapter.loadQrCode(context)
        // Disabling nested scrolling lets the grid scroll along with its parent instead of on its
        // own.
        view.findViewById<RecyclerView>(R.id.goodsStepImgTwo).isNestedScrollingEnabled = false
        // Passes only the id; GoodsShareFragment shows the single picture when that id is nonzero.
        view.findViewById<Button>(R.id.goodsStepOne).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val info = Bundle()
                info.putLong("id", id)
                appActivity?.startFragment(GoodsShareFragment::class, bundle = info)
            }
        })
        // Passes only the images, so the id read there defaults to 0 and the grid mode is used.
        view.findViewById<Button>(R.id.goodsStepTwo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val info = Bundle()
                info.putStringArray("images", imagesStr)
                appActivity?.startFragment(GoodsShareFragment::class, bundle = info)
            }
        })
    }
}
