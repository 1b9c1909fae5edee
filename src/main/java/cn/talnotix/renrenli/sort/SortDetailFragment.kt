/*
 * Lists the goods for one category id in a paged list and offers a search entry point. The id is
 * read from the "sort" argument as a Long. Page requests come from an initial load and from the
 * list's load-more listener, and both go through loadPage. loadPage clears or appends the one
 * goods section depending on the page number.
 */
package cn.talnotix.renrenli.sort

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ShopPresenter
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import kotlinx.android.synthetic.main.fragment_sort_detail.*
import org.json.JSONObject

/**
 * 产品分类详情页
 */
class SortDetailFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_sort_detail
    }

    fun loadPage(page: Int, presenter: ShopPresenter, adapter: GoodsPriceDelegate) {
        // Read again on every call; if there are no arguments, the id defaults to 0.
        val sortId = arguments?.getLong("sort") ?: 0.toLong()
        if (1 == page) {
            showLoading()
        }

        presenter.loadGoodsByType(sortId, page, { event ->
            if (1 == page) {
                // Only the first page replaces the existing items; later pages add to them.
                adapter.clearItems()
            }
            // A parse failure gives an empty list, so the page still completes and the list
            // advances.
            val goods = try {
                JsonMapper.parseList(
                        JSONObject(event.content).getString("data"),
                        GoodsDetail::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<GoodsDetail>()
            }
            adapter.addItems(goods)
            sortDetailContent.loadNextPage()
        }, { status, code, message ->
            this@SortDetailFragment.context?.let {
                AndroidUtils.showToast(it, message)
            }
            sortDetailContent.resetState()
        })
    }

    override fun initData(bundle: Bundle?) {
        val presenter = ViewModelProviders.of(this).get(ShopPresenter::class.java)
        presenter.attach(this@SortDetailFragment.context)

        val manager = VirtualLayoutManager(this@SortDetailFragment.context)
        val adapter = DelegateAdapter(manager)
        // This single delegate is the only section, and loadPage fills it directly; the
        // RecyclerView sees it only through the DelegateAdapter.
        val detailAdapter = GoodsPriceDelegate()
        adapter.addAdapter(detailAdapter)

        searchTips.setOnClickListener {
            // Tapping the search tip opens the search screen.
            this@SortDetailFragment.appActivity?.startFragment(SearchFragment::class)
        }

        sortDetailContent.layoutManager = manager
        sortDetailContent.adapter = adapter
        sortDetailContent.setOnLoadMoreListener {
            loadPage(it, presenter, detailAdapter)
        }

        // The first page loads only after the load-more listener is set, so the next page can be
        // requested right away.
        loadPage(1, presenter, detailAdapter)
    }

}
