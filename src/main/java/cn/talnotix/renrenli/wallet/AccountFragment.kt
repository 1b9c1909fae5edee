/*
 * Shows one of three paged record lists in a load-more recycler view, chosen by an index passed
 * through newInstance. initData reads that index, attaches a UserPresenter, sets up the adapter
 * and the load-more listener, then requests page 1. Each later page comes from the listener
 * calling update with the same index and presenter. update builds a success callback that parses
 * the response's data array into BalanceRecord items, appends them and advances the pager, and an
 * error callback that resets the pager.
 */
package cn.talnotix.renrenli.wallet

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppConstants
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.json.JSONObject
import unnamed.Event
import cn.talnotix.renrenli.R

class AccountFragment : AppFragment() {

    companion object {
        /**
         * The index stored here is read back in initData and decides which paged list this
         * fragment requests.
         */
        fun newInstance(index: Int): AccountFragment {
            val fragment = AccountFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_record_list
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Bundle.getInt returns 0 when the key is absent, so a missing index selects the first
        // list type.
        val index = arguments.getInt("index")
        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        userPresenter.attach(context)
        val recyclerView: WrapRecyclerView = view!!.findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = RecordAdapter()
        // The listener supplies the page number to load, and update reuses the index and presenter
        // captured here.
        recyclerView.setOnLoadMoreListener { page -> update(page, index, userPresenter) }

        // The first page is requested directly, while later pages arrive only through the
        // load-more listener.
        update(1, index, userPresenter)
    }

    fun update(page: Int, type: Int, userPresenter: UserPresenter) {
        val loader = { event: Event ->
            val adapter = view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).adapter as RecordAdapter
            val data = try {
                // A missing data key or malformed JSON lands in the catch, which logs it and
                // treats it as an empty page, so the pager still advances.
                val json = JSONObject(event.content).getString("data")
                JsonMapper.parseList(json, BalanceRecord::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<BalanceRecord>()
            }
            adapter.addItems(data)
            view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).loadNextPage()
        }
        // No toast is shown when the code equals AppConstants.noMoreDataStatus; the pager is reset for
        // every error.
        val error = { _: Int, code: Int, msg: String ->
            if (AppConstants.noMoreDataStatus != code) AndroidUtils.showToast(context, msg)
            view!!.findViewById<WrapRecyclerView>(R.id.recyclerview).resetState()
        }
        // each list type is paged through its own presenter call
        when (type) {
            // Any type outside 0 to 2 sends no request and leaves the pager untouched.
            0 -> userPresenter.getPagedXMoneyRecords(page, loader, error)
            1 -> userPresenter.getPagedRMoneyRecords(page, loader, error)
            2 -> userPresenter.getPagedYMoneyRecords(page, loader, error)
        }
    }
}
