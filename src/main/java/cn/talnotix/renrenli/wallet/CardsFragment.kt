/*
 * Lists the user's bank cards in a recycler view inside a swipe-refresh layout, with an options
 * menu entry that opens CardBindFragment. initData turns the refresh spinner on, attaches a
 * UserPresenter and requests the cards once. Both the success and the failure callback turn the
 * spinner off, so it stops only after the request settles. A response whose data field cannot be
 * parsed is shown as an empty list rather than as an error.
 */
package cn.talnotix.renrenli.wallet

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
import cn.talnotix.renrenli.my.CardBindFragment
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.json.JSONObject
import unnamed.Event
import cn.talnotix.renrenli.R

class CardsFragment : AppFragment() {

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_cards
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // menu resource id
        inflater?.inflate(R.menu.menu_card, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the card_bind item starts another screen, but every item, handled or not, is still
        // passed to the superclass.
        if (item?.itemId == R.id.card_bind) {
            appActivity?.apply {
                startFragment(CardBindFragment::class)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so the bind entry
        // would not appear in the toolbar.
        setHasOptionsMenu(true)
        // title string resource id
        appActivity?.apply { initToolbarRes(R.string.title_choose_card) }
        val cardsAdapter = BankCardAdapter()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        val recyclerView: WrapRecyclerView = view!!.findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = cardsAdapter
        val presenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        presenter.attach(context)
        val resolve = { event: Event ->
            val data = try {
                JsonMapper.parseList(JSONObject(event.content).getString("data"), CardInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<CardInfo>()
            }
            cardsAdapter.addItems(data)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }
        // On failure the message is shown and the adapter keeps whatever items it already had.
        val reject = { _: Int, _: Int, msg: String ->
            AndroidUtils.showToast(context, msg)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
        }
        // Cards are requested once with no paging, and the success callback appends to the adapter
        // rather than replacing its items.
        presenter.getBankCards(resolve, reject)
    }
}
