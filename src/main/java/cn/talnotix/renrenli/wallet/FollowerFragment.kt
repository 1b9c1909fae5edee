/*
 * Lists the user's invites page by page in a RecyclerView, fetched through UserPresenter. initData
 * attaches the presenter, seeds a blank header row, routes load-more requests to update and asks
 * for page 1. On success, update parses the response's "data" array into UserSummary rows, appends
 * them and lets the list request the next page. On failure it shows the message and resets the
 * list's paging state. Both paths stop the swipe-refresh spinner.
 */
package cn.talnotix.renrenli.wallet

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.UserSummary
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter

import kotlinx.android.synthetic.main.fragment_follower.*

import org.json.JSONObject

class FollowerFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_follower
    }

    override fun initData(savedInstanceState: Bundle?) {
        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        userPresenter.attach(context)

        val adapter = ReferralAdapter()
        // This blank entry is the column header row at position 0; a page-1 success clears the
        // list and adds it again.
        adapter.addItem(UserSummary())

        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = adapter
        recyclerview.setOnLoadMoreListener { page ->
            update(page, userPresenter)
        }
        update(1, userPresenter)
    }

    fun update(page: Int, userPresenter: UserPresenter) {
        // The adapter is read back from the view, so initData must have set it before any call to
        // update.
        val adapter = recyclerview.adapter as ReferralAdapter
        userPresenter.getPagedInvites(page, { event ->
            // The first page replaces whatever was listed before
            if (1 == page) {
                adapter.clearItems()
                adapter.addItem(UserSummary())
            }

            // A missing "data" key or malformed JSON is logged and treated as an empty page. The
            // header row stays, and loadNextPage is still called.
            val rows = try {
                JSONObject(event.content).getString("data").run {
                    JsonMapper.parseList(this, UserSummary::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<UserSummary>()
            }
            adapter.addItems(rows)

            recyclerview.loadNextPage()
            swipeLayout.isRefreshing = false
        }, { _, _, message: String ->
            AndroidUtils.showToast(context, message)
            recyclerview.resetState()
            swipeLayout.isRefreshing = false
        })
    }

}
