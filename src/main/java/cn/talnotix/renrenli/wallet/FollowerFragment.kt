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

    override fun settting(savedInstanceState: Bundle?) {
        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        userPresenter.attach(context)

        val adapter = FollowerAdapter()
        // This blank entry is shown only until page 1 first succeeds, because a page-1 success
        // clears the list.
        adapter.addItem(UserSummary())

        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = adapter
        recyclerview.setOnLoadMoreListener { page ->
            update(page, userPresenter)
        }
        // Only the first page is requested here; later pages come from the load-more listener.
        update(1, userPresenter)
    }

    fun update(page: Int, userPresenter: UserPresenter) {
        val adapter = recyclerview.adapter as FollowerAdapter
        userPresenter.getPagedInvites(page, { event ->
            // The first page replaces whatever was listed before
            if (1 == page) {
                adapter.clearItems()
            }

            // A bad body or a missing "data" field gives an empty page, so paging and the refresh
            // indicator still move on.
            val rows = try {
                JSONObject(event.content).getString("data").run {
                    JsonMapper.instance.parseList(this, UserSummary::class.java) as List<UserSummary>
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
            // On failure the list is reset instead of advanced, so the same page can be requested
            // again.
            recyclerview.resetState()
            swipeLayout.isRefreshing = false
        })
    }

}
