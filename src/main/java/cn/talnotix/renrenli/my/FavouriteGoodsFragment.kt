/*
 * Shows the user's favourite goods as a paged list with pull-to-refresh. initData attaches a
 * UserPresenter and a GoodsAdapter, then hands both to loadFavourites. That method is called once
 * for page 1, again for page 1 on each refresh, and with the requested page on each load-more. On
 * success the parsed items are appended to the adapter and the list moves on to its next page. On
 * error the message is toasted and the list's paging state is reset.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.GoodsSummary
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import kotlinx.android.synthetic.main.fragment_favourite.*
import org.json.JSONObject

class FavouriteGoodsFragment : AppFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_favourite
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(R.string.favourite_goods)

        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        userPresenter.attach(context)
        val adapter = GoodsAdapter()
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = adapter
        // The list supplies the page number to fetch, so pages after the first come only from
        // scrolling.
        recyclerview.setOnLoadMoreListener(fun(page: Int) {
            loadFavourites(page, userPresenter, adapter)
        })
        swipeLayout.setOnRefreshListener({ loadFavourites(1, userPresenter, adapter) })

        loadFavourites(1, userPresenter, adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadFavourites(page: Int, userPresenter: UserPresenter, adapter: GoodsAdapter) {
        // Only page 1 clears the adapter, so a refresh replaces the list; for example, page 2
        // appends after the items of page 1. Both the success and error callbacks end by clearing
        // the refreshing flag, so the spinner stops either way.
        userPresenter.getPagedFavouriteGoods(page, loader = { event ->
            if (1 == page) {
                adapter.clearItems()
            }
            // The list sits under "data"; a malformed response yields an empty page
            val goods: List<GoodsSummary> = try {
                val source = JSONObject(event.content).getString("data")
                JsonMapper.parseList(source, GoodsSummary::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
            adapter.addItems(goods)
            recyclerview.loadNextPage()
            swipeLayout.isRefreshing = false
        }, error = { call, code, msg ->
            context?.showToast(msg)
            recyclerview.resetState()
            swipeLayout.isRefreshing = false
        })
    }
}
