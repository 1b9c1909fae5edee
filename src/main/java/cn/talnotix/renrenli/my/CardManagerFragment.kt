package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.CardInfo
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.json.JSONObject
import cn.talnotix.renrenli.R as ViewIds

/**
 * 我的银行卡
 */
class CardManagerFragment : AppFragment() {

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(2131492864, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Opens the bind screen, then still returns super's result.
        if (ViewIds.id.card_bind == item?.itemId) {
            appActivity?.startFragment(CardBindFragment::class)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int = 2131427399

    override fun initData(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)

        appActivity?.initToolbarRes(2131689550)

        val cardAdapter = CardAdapter(this)

        // The spinner is turned on before the request, and both callbacks turn it off.
        view!!.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeLayout).isRefreshing = true

        view!!.findViewById<WrapRecyclerView>(ViewIds.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(this@CardManagerFragment.context)
        }.adapter = cardAdapter

        val userPresenter = ViewModelProviders.of(this)[UserPresenter::class.java]
        userPresenter.attach(context)
        userPresenter.getUserInfo({
            // A parse failure adds an empty list, so loadNextPage and stopping the spinner still
            // run.
            cardAdapter.addItems(try {
                val jsonStr = JSONObject(it.content)
                        .getString("data")
                JsonMapper.parseList(jsonStr, CardInfo::class.java) as List<CardInfo>
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<CardInfo>()
            })

            view!!.findViewById<WrapRecyclerView>(ViewIds.id.recyclerview).loadNextPage()
            view!!.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeLayout).isRefreshing = false

        }, { _, _, msg ->
            AndroidUtils.showToast(context, msg)
            // On failure the list state is reset instead of advancing a page.
            view!!.findViewById<WrapRecyclerView>(ViewIds.id.recyclerview).resetState()
            view!!.findViewById<SwipeRefreshLayout>(ViewIds.id.swipeLayout).isRefreshing = false
        })

    }// init()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
