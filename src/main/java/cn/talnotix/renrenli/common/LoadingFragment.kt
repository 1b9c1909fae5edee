package cn.talnotix.renrenli.common

import android.os.Bundle
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment

class LoadingFragment : AppFragment() {
    override fun getLayoutId(): Int  = R.layout.loading_layout
    override fun onResume() {
        super.onResume()
        // view!! throws if onResume() runs without a view. After 1500 ms WebFragment opens with the
        // url extra, or nothing happens if no host activity remains.
        view!!.findViewById<ImageView>(R.id.loadingImg).postDelayed({
            val extra = Bundle()
            extra.putString("url", "https://shop.example")
            appActivity?.apply {
                showFragment(WebFragment::class, extra)
            }
        }, 1500L)
    }

    override fun initData(extra: Bundle?) {
        AppUtils.loadImageRes(R.drawable.loading_img, view?.findViewById(R.id.loadingImg))
    }
}
