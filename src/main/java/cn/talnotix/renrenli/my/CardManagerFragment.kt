/*
 * Lists the user's bound bank cards and offers a menu entry that opens CardBindFragment. initData
 * turns the refresh spinner on, attaches CardAdapter to the WrapRecyclerView and requests the
 * cards through UserPresenter. On success the parsed cards are appended, loadNextPage is called
 * and the spinner stops. On failure the message is shown as a toast, resetState is called and the
 * spinner stops.
 */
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
import cn.talnotix.renrenli.R

/**
 * 我的银行卡
 */
class CardManagerFragment : AppFragment() {

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_card, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (R.id.card_bind == item?.itemId) {
            // The bind item opens the bind screen and still returns the base class result.
            appActivity?.startFragment(CardBindFragment::class)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun getLayoutId(): Int = R.layout.fragment_cards

    override fun initData(savedInstanceState: Bundle?) {
        // Without this call, onCreateOptionsMenu is never invoked and the bind item does not
        // appear.
        setHasOptionsMenu(true)

        appActivity?.initToolbarRes(R.string.title_my_cards)

        val cardAdapter = CardAdapter(this)

        // The spinner is turned on before the request, and both callbacks turn it off.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true

        // apply returns the view, so the adapter is set after the layout manager.
        view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(this@CardManagerFragment.context)
        }.adapter = cardAdapter

        val userPresenter = ViewModelProviders.of(this)[UserPresenter::class.java]
        userPresenter.attach(context)
        userPresenter.getBankCards({
            // If parsing fails, an empty list is added, and the spinner is still cleared on this
            // success path.
            cardAdapter.addItems(try {
                val jsonStr = JSONObject(it.content)
                        .getString("data")
                JsonMapper.parseList(jsonStr, CardInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<CardInfo>()
            })

            view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).loadNextPage()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false

        }, { _, _, msg ->
            AndroidUtils.showToast(context, msg)
            view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).resetState()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        })

    }// initData()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
