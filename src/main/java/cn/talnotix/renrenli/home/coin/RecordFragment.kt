/*
 * Shows the user's coin balance and a paged list of balance records. initData wires the list, its
 * load-more hook and the explain button, then fetches the account and loads page 1. Both responses
 * are read from the JSON "data" field. Each callback first checks that the view still exists,
 * because results can arrive after the page is gone.
 */
package cn.talnotix.renrenli.home.coin

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Account
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import kotlinx.android.synthetic.main.user_coin_record.*
import org.json.JSONObject

class RecordFragment : AppFragment() {
    override fun getLayoutId() = R.layout.user_coin_record

    override fun initData(state: Bundle?) {
        appActivity?.initToolbarRes(R.string.coin_record)

        // A default Account fills the header until the fetch answers.
        showAccount(Account())
        val adapter = CoinRecordAdapter()
        coinRecordContent.layoutManager = LinearLayoutManager(context)
        coinRecordContent.adapter = adapter
        // The listener receives the page to load and reuses this same adapter.
        coinRecordContent.setOnLoadMoreListener {
            loadRecords(it, adapter)
        }
        // ViewModelProviders returns the same UserPresenter for this fragment on each call. So the
        // presenter attached here is the one loadRecords uses.
        val userPresenter = ViewModelProviders.of(this)[UserPresenter::class.java]
        userPresenter.attach(context)
        userPresenter.fetchAccount({
            // The answer may come after the page was left.
            view ?: return@fetchAccount
            var account: Account? = null
            // A parse failure is swallowed and leaves account null, so the header keeps the values
            // it showed before.
            try {
                val json = JSONObject(it.content)
                val data = json.getString("data")
                account = JsonMapper.parse(data, Account::class.java)
            } catch (ex: Exception) {
            }
            account?.let { showAccount(it) }
        })
        coinRecordExplain.setOnClickListener {
            appActivity?.showFragment(ExplainFragment::class)
        }
        // Page 1 also clears the adapter, so this first load starts from an empty list.
        loadRecords(1, adapter)
    }

    fun loadRecords(page: Int, adapter: CoinRecordAdapter) {
        ViewModelProviders.of(this)[UserPresenter::class.java].getPagedPlatToReturnRecords(page, {
            view ?: return@getPagedPlatToReturnRecords
            // The first page replaces whatever the list showed before
            if (page == 1) {
                adapter.clearItems()
            }
            val content = it.content
            // Starts empty, so a malformed response still reaches addItems and loadNextPage, just
            // with no records.
            var records = listOf<BalanceRecord>()
            try {
                val json = JSONObject(content)
                records = JsonMapper.parseList(json.getString("data"),
                        BalanceRecord::class.java)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            adapter.addItems(records)
            // This runs after every successful response, including an empty one.
            coinRecordContent.loadNextPage()
        }, { _, _, msg ->
            view ?: return@getPagedPlatToReturnRecords
            // The error path shows the message and calls resetState on the list instead of
            // loadNextPage.
            context?.showToast(msg)
            coinRecordContent.resetState()
        })
    }

    fun showAccount(account: Account) {
        val spannable = SpannableStringBuilder(getString(R.string.total_assets))
        // pos marks where the amount starts, so the span colours only the number and not the
        // label.
        var pos = spannable.length
        // The total is the sum of both money fields. For example, 10 and 2.5 show decimalStr of
        // 12.5.
        spannable.append((account.plateToReturnMoney +
                account.exPlateToReturnMoney).decimalStr)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,
                R.color.home_text_primary)), pos, spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        coinRecordValue.text = spannable
        spannable.clear()
        spannable.append("可用:${account.plateToReturnMoney.decimalStr}\t\t")
        // pos now marks the start of the frozen part, so only that part gets the secondary colour.
        // The available part keeps the default colour.
        pos = spannable.length
        spannable.append("冻结:${account.exPlateToReturnMoney.decimalStr}")
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,
                R.color.home_text_secondary)), pos, spannable.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        coinRecordDetail.text = spannable
    }
}
