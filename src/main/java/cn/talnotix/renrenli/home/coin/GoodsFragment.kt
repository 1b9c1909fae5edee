/*
 * One page of sorted goods in the refund-area pager. Its arguments hold a category index and a
 * sort direction. request sends both, plus a page number, to ShopPresenter.loadSortedGoods; page 1
 * clears the list first, and later pages append. initData builds a DelegateAdapter holding a
 * single GoodsListAdapter, then calls request from pull-to-refresh, from load-more and once at
 * start. toggleAscMode flips the stored direction and reloads from page 1.
 */
package cn.talnotix.renrenli.home.coin

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ShopPresenter
import cn.talnotix.renrenli.views.WrapRecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import org.json.JSONObject
import cn.talnotix.renrenli.R

/**
 * A simple [Fragment] subclass.
 */
class GoodsFragment : AppFragment() {

    /**
     * Index and direction are read from arguments on every call, so a flip made by toggleAscMode
     * applies to the next request. On failure, a toast is shown and the list and spinner states
     * are reset.
     */
    fun request(page: Int, adapter: GoodsListAdapter) {

        var index = arguments.getInt("index")
        var isAsc = arguments.getBoolean("isAsc")

        ViewModelProviders.of(this).get(ShopPresenter::class.java).loadSortedGoods(

                index, page, isAsc, {
            // The answer may come after the page's view is gone (the pager dropped it).
            view ?: return@loadSortedGoods

            if (1 ==  page) {

                adapter.clearItems()
                // Paging restarts too, so the next load-more asks for page 2.
                view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).page = 0
            }

            //解析数据
            var details = listOf<GoodsDetail>()
            try {
                var jsonObj = JSONObject(it.content)
                var jsonStr = jsonObj.getString("data")

                // A parse error leaves details empty. The empty list is still added, and
                // loadNextPage still runs.
                details = JsonMapper.parseList(jsonStr, GoodsDetail::class.java)

            } catch (e:Exception) {

                e.printStackTrace()
            }

            adapter.addItems(details)

            view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).loadNextPage()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false

        }, { _, code, message ->
            view ?: return@loadSortedGoods

            // context is null once the fragment is detached, so the toast is shown only while it
            // is present.
            var fragmentContext = context

            if (fragmentContext != null) {

                AndroidUtils.showToast(fragmentContext, message)
            }

            view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).resetState()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        })
    }

    override fun getLayoutId() = R.layout.shop_sort

    /**
     * Needs the view to exist. If the stored direction is true, it stores false, reloads page 1
     * and returns false.
     */
    fun toggleAscMode(): Boolean {

        // Relies on the adapter set in initData; GoodsListAdapter is at index 0 because it is the only
        // one added.
        val adapter = (view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).adapter) as DelegateAdapter

        var isAscMode = arguments.getBoolean("isAsc")

        // The arguments Bundle is changed in place, so the new direction stays with this fragment
        // for later requests.
        arguments.putBoolean("isAsc", !isAscMode)

        val goodsAdapter: GoodsListAdapter = adapter.findAdapterByIndex(0) as GoodsListAdapter

        request(1, goodsAdapter )

        return !isAscMode
    }

    override fun initData(savedInstanceState: Bundle?) {

        // The presenter gets the context before the first request at the end of this method.
        ViewModelProviders.of(this).get(ShopPresenter::class.java).attach(context)

        // The spinner is turned on by hand for the first load; request only ever turns it off.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true

        val layoutManager = VirtualLayoutManager(this@GoodsFragment.context)

        val adapter = DelegateAdapter(layoutManager)

        val goodsAdapter = GoodsListAdapter()
        adapter.addAdapter(goodsAdapter)

        view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).layoutManager = layoutManager

        view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).adapter = adapter

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {

                request(1, goodsAdapter)
            }

        })

        // The list supplies the page number for each load-more.
        view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).setOnLoadMoreListener ({ page -> request(page, goodsAdapter) })
        request(1, goodsAdapter)
    }

    /**
     * A simple factory
     */
    companion object Factory {
        /**
         * Without an isAsc argument the list starts in the isAsc mode (true).
         */
        fun newInstance(index: Int, isAsc: Boolean = true): GoodsFragment {
            val fragment = GoodsFragment()
            val args = Bundle()
            // These keys are the ones that request and toggleAscMode read back.
            args.putInt("index", index)
            args.putBoolean("isAsc", isAsc)
            fragment.arguments = args
            return fragment
        }
    }
}
