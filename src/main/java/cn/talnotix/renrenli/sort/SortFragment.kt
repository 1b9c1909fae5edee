/*
 * Top-level category screen. It sets a white status bar and requests the list of goods types. Once
 * the list arrives, it builds a pager with one page per Sort and binds the tabs to that pager. The
 * search tip opens SearchFragment.
 */
package cn.talnotix.renrenli.sort

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.view.View
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.StatusBarHelper
import cn.talnotix.renrenli.entities.Sort
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ShopPresenter
import cn.talnotix.renrenli.views.FadePageTransformer
import kotlinx.android.synthetic.main.fragment_sort.*
import org.json.JSONObject

class SortFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_sort
    }

    override fun initData(bundle: Bundle?) {
        appActivity?.let {
            StatusBarHelper.setStatusBarColor(it, Color.WHITE)
        }

        val presenter = ViewModelProviders.of(this).get(ShopPresenter::class.java)
        presenter.attach(context)
        // The pager uses the fade transition with reversed drawing order, and overscroll glow is
        // turned off.
        sortContent.setPageTransformer(true, FadePageTransformer())

        sortContent.overScrollMode = View.OVER_SCROLL_NEVER
        this.showLoading()
        // The pager adapter and the tabs are set only inside this success callback, so the pager
        // has no pages until the response arrives.
        presenter.loadSimpleGoodsTypes({ event ->
            val sorts: List<Sort> = try {
                JsonMapper.parseList(
                        JSONObject(event.content).getString("data"),
                        Sort::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<Sort>()
            }

            sortContent.adapter = SortPagerAdapter(sorts, childFragmentManager)
            // The second argument, autoRefresh, makes the tabs rebuild whenever the pager
            // adapter's data changes.
            sortTabs.setupWithViewPager(sortContent, true)
        }, null)

        searchTips.setOnClickListener {
            this@SortFragment.appActivity?.startFragment(SearchFragment::class)
        }

    }

}
