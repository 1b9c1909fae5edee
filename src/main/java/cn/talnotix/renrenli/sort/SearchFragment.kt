/*
 * Runs a keyword search for goods and shows the results in a paged list. A search action in
 * searchInput stores the keyword, hides the keyboard, resets the list's paging and requests page
 * 1. The list's load-more listener then asks for later pages with the same keyword. Each
 * response's "data" array is parsed into GoodsDetail items and appended, and page 1 first clears
 * the earlier results. Failures show a toast, except for the no-more-data status, and then reset
 * the list state.
 */
package cn.talnotix.renrenli.sort

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppConstants
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ShopPresenter
import cn.talnotix.renrenli.presenter.TradePresenter
import kotlinx.android.synthetic.main.fragment_search.*
import org.json.JSONObject

class SearchFragment : AppFragment() {

    /**
     * Set only by a search action and reused by every load-more request, so all later pages belong
     * to the same search.
     */
    var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    /**
     * Page 1 shows the loading view and replaces the list contents, while any other page appends
     * to them; on success the list is told to advance to the next page, and on failure its state
     * is reset.
     */
    fun loadPage(page: Int, presenter: ShopPresenter, adapter: GoodsCartDelegate) {
        if (1 == page) {
            showLoading()
        }

        presenter.searchGoods(this.keyword, page, { event ->
            if (1 == page) {
                adapter.clearItems()
                // A first search that finds nothing shows the empty state too.
                adapter.setShowEmpty(true)
            }

            // If the JSON is malformed or has no "data" key, the result is an empty list, so the
            // page still completes and paging still advances.
            val goods = try {
                JsonMapper.parseList(
                        JSONObject(event.content).getString("data"),
                        GoodsDetail::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<GoodsDetail>()
            }
            adapter.addItems(goods)
            searchContent.loadNextPage()
        }, { _, code, message ->
            if (AppConstants.noMoreDataStatus != code) {
                // The context can be null if the fragment is detached by the time the callback
                // arrives, and then the toast is skipped.
                this@SearchFragment.context?.let {
                    AndroidUtils.showToast(it, message)
                }
            }
            searchContent.resetState()
        })
    }

    override fun initData(bundle: Bundle?) {
        val presenter: ShopPresenter = ViewModelProviders.of(this).get(ShopPresenter::class.java)
        val tradePresenter: TradePresenter = ViewModelProviders.of(this).get(TradePresenter::class.java)
        presenter.attach(this@SearchFragment.context)
        tradePresenter.attach(this@SearchFragment.context)

        // The goods rows take the trade presenter, while the search requests go through the shop
        // presenter.
        val adapter = GoodsCartDelegate(tradePresenter)

        searchContent.layoutManager = LinearLayoutManager(this@SearchFragment.context)
        searchContent.adapter = adapter
        searchContent.setOnLoadMoreListener {
            loadPage(it, presenter, adapter)
        }

        searchInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = v?.text.toString()
                    v?.let { AndroidUtils.hideKeyboard(it) }
                    // Resets the list's page before the first request, so later load-more
                    // callbacks count from the start of the new search.
                    searchContent.page = 0
                    loadPage(1, presenter, adapter)
                    return true
                }
                // Any other editor action is not consumed and keeps its default handling.
                return false

            }
        })
    }

}
