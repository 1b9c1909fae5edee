package cn.talnotix.renrenli.home.coin

import android.os.Bundle
import cn.talnotix.renrenli.app.AppFragment
import unnamed.ViewIds

class ExplainFragment : AppFragment() {

    override fun getLayoutId() = ViewIds.layout.coin_explain

    /**
     * Only sets the toolbar title; all content comes from the layout.
     */
    override fun settting(savedInstanceState: Bundle?) {

        //设置标题
        appActivity?.setToolbarTitle(ViewIds.string.title_exchange_explain)
    }
}
