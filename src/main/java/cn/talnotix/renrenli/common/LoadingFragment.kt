package cn.talnotix.renrenli.common

import android.os.Bundle
import android.widget.ImageView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import unnamed.ViewIds

class LoadingFragment : AppFragment() {
    override fun getLayoutId(): Int  = R.layout.loading_layout
    override fun y() {
        super.y()
        // view!! throws if y() runs without a view. After 1500 ms WebFragment opens with the url
        // extra, or nothing happens if no host activity remains.
        view!!.findViewById<ImageView>(ViewIds.loadingImg).postDelayed({
            val extra = Bundle()
            extra.putString("url", "https://shop.example")
            hostActivity()?.apply {
                showFragment(WebFragment::class, extra)
            }
        }, 1500L)
    }

    override fun setupView(extra: Bundle?) {
        loadImageRes(R.drawable.loading_img, view?.findViewById(ViewIds.loadingImg))
    }
}
