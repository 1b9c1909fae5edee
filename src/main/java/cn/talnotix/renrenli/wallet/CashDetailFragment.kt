/*
 * Shows an account summary, bound through data binding, above a paged list of withdraw records,
 * plus three entries that open CashFragment for one record type. initData fetches the account once
 * and binds it, or binds null when parsing fails. It then wires the load-more list and loads page
 * 1 through loadData. loadData clears the adapter only for page 1, appends each parsed page and
 * advances the pager, while errors show a toast and reset the pager.
 */
package cn.talnotix.renrenli.wallet

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Account
import cn.talnotix.renrenli.entities.WithdrawRecord
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.views.WrapRecyclerView
import org.json.JSONObject
import unnamed.Event
import unnamed.FragmentCashDetailBinding
import cn.talnotix.renrenli.R

class CashDetailFragment : AppFragment() {

    override fun getLayoutId(): Int {
        // layout resource id
        return R.layout.fragment_cash_detail
    }

    override fun initData(savedInstanceState: Bundle?) {
        // title string resource id
        appActivity?.apply { initToolbarRes(R.string.title_cash_detail) }
        // DataBindingUtil.bind attaches to the already inflated fragment view, so the layout must
        // be a data binding layout.
        val dataBinding = DataBindingUtil.bind<FragmentCashDetailBinding>(view)
        val userPresenter: UserPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        userPresenter.attach(context)
        val recordsAdapter = IncomeRecordAdapter()
        val recyclerView: WrapRecyclerView = view!!.findViewById(R.id.cashRecord)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = recordsAdapter
        userPresenter.fetchAccount({ event: Event ->
            // a missing or malformed account leaves the binding empty
            val account = try {
                JsonMapper.parse(JSONObject(event.content).getString("data"), Account::class.java)
            } catch (e: Exception) {
                null
            }
            dataBinding.setAccount(account)
        })
        // Every load-more request reuses the adapter and presenter created here, so all pages land
        // in one list.
        recyclerView.setOnLoadMoreListener { page -> loadData(page, recordsAdapter, userPresenter) }
        loadData(1, recordsAdapter, userPresenter)
        view!!.findViewById<LinearLayout>(R.id.cashConsume)
                .setOnClickListener { openRecordType(WithdrawRecord.typeRewardCode) }
        view!!.findViewById<LinearLayout>(R.id.cashRefund)
                .setOnClickListener { openRecordType(WithdrawRecord.typeRefundCode) }
        view!!.findViewById<LinearLayout>(R.id.cashRecommend)
                .setOnClickListener { openRecordType(WithdrawRecord.typeCommissionCode) }
    }

    fun loadData(page: Int, adapter: IncomeRecordAdapter, userPresenter: UserPresenter) {
        // Clearing on page 1 makes a fresh first load replace earlier rows instead of duplicating
        // them, while later pages append.
        val resolve = { event: Event ->
            if (page == 1) adapter.clearItems()
            val data = try {
                val json = JSONObject(event.content).getString("data")
                JsonMapper.parseList(json, WithdrawRecord::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<WithdrawRecord>()
            }
            adapter.addItems(data)
            view?.findViewById<WrapRecyclerView>(R.id.cashRecord)?.loadNextPage()
            Unit
        }
        // The ?. calls here and in resolve let a callback that arrives after the view is gone skip
        // the pager update, and the trailing Unit fixes the lambda's return type.
        val reject = { _: Int, _: Int, msg: String ->
            AndroidUtils.showToast(context, msg)
            view?.findViewById<WrapRecyclerView>(R.id.cashRecord)?.resetState()
            Unit
        }
        userPresenter.getPagedCashApplies(page, resolve, reject)
    }

    /**
     * Puts the type code under the key "type" and starts CashFragment through the hosting
     * activity; nothing opens when appActivity is null.
     */
    fun openRecordType(type: Int) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        appActivity?.apply { startFragment(CashFragment::class, bundle = bundle) }
    }
}
