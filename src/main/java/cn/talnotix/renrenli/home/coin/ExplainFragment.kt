/*
 * Static explanation screen: it only sets the toolbar title when its data is initialized.
 */
package cn.talnotix.renrenli.home.coin

import android.os.Bundle
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.R

class ExplainFragment : AppFragment() {

    override fun getLayoutId() = R.layout.coin_explain

    override fun initData(savedInstanceState: Bundle?) {

        //设置标题
        appActivity?.initToolbarRes(R.string.title_exchange_explain)
    }
}
