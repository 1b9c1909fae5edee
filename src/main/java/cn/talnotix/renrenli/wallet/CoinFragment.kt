/*
 * Shows the coin balance passed in the "wallet" argument and a paged list of balance records. Page
 * 1 is requested at once, and later pages come from the list's load-more listener with the page
 * number it supplies. Each page goes through loader, which appends the parsed records, and error,
 * which resets the list state.
 */
package cn.talnotix.renrenli.wallet

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import android.support.v7.widget.LinearLayoutManager

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppConstants
import cn.talnotix.renrenli.entities.BalanceRecord
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter

import kotlinx.android.synthetic.main.fragment_coin.*

import org.json.JSONObject

import unnamed.Event

class CoinFragment : AppFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_coin

    override fun initData(state: Bundle?) {
        // Scoped to this fragment and attached to its context before the requests below.
        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java).apply {
            attach(this@CoinFragment.context)
        }
        appActivity?.initToolbarRes(R.string.my_coin)
        val spannedStr = SpannableStringBuilder(getString(R.string.currency_label))
        val start = spannedStr.length
        // getDouble yields 0.0 when "wallet" is missing; only the number after the currency label
        // is red.
        spannedStr.append(arguments.getDouble("wallet").decimalStr)
        spannedStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), start, spannedStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        coinValue.text = spannedStr
        val adapter = RecordAdapter()
        coinRecord.layoutManager = LinearLayoutManager(context)
        coinRecord.adapter = adapter
        // Parses each page's data array; a parse failure appends nothing but still calls
        // loadNextPage.
        val loader: (Event) -> Unit = {
            val adapter = coinRecord.adapter as RecordAdapter
            val records = try {
                JsonMapper.parseList(JSONObject(it.content).getString("data"),
                        BalanceRecord::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                listOf<BalanceRecord>()
            }
            adapter.addItems(records)
            coinRecord.loadNextPage()
        }
        // The message is toasted unless the code equals AppConstants.noMoreDataStatus. resetState runs
        // either way so another page load can be attempted.
        val error = { _: Int, code: Int, message: String ->
            if (code != AppConstants.noMoreDataStatus)
                context?.showToast(message)
            coinRecord.resetState()
        }
        coinRecord.setOnLoadMoreListener {
            userPresenter.getPagedPlatToReturnRecords(it, loader, error)
        }
        // Loads the first page directly; the listener only covers later pages.
        userPresenter.getPagedPlatToReturnRecords(1, loader, error)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
