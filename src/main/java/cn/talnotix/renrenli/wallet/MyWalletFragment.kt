/*
 * Shows an account's three balances as tab titles over a pager, with an explanation text below
 * that follows the selected tab. initData reads the Account from the arguments and builds each
 * title with buildBalanceText. It passes the titles to WalletPagerAdapter and links the tab strip
 * to the pager. The selection listener then swaps the explanation string for positions 0 to 2.
 */
package cn.talnotix.renrenli.wallet

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Account
import cn.talnotix.renrenli.extend.NumberFormats

import kotlinx.android.synthetic.main.fragment_my_wallet.*

class MyWalletFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_wallet
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.apply {
            initToolbarRes(R.string.vip_card)
        }

        // The caller must supply an Account under "account"; its balances are read directly below.
        val account = arguments.getParcelable<Account>("account")

        // Tab 0's text is set up front because the listener is added after setupWithViewPager and
        // only reacts to later selections.
        myWalletExplain.text = getString(R.string.explain_content_0)

        val pager = myWalletPager
        // Order matters here: index 0 is xMoney, 1 is rMoney and 2 is yMoney. This matches
        // explain_content_0 to 2 in onTabSelected.
        val titles = arrayOf<CharSequence>(
                buildBalanceText(R.string.consumption_account, account.xMoney),
                buildBalanceText(R.string.recommend_prize, account.rMoney),
                buildBalanceText(R.string.management_reward, account.yMoney))
        pager.adapter = WalletPagerAdapter(titles, childFragmentManager)

        myWalletTab.setupWithViewPager(myWalletPager)
        myWalletTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or a position outside 0..2 leaves the text unchanged.
                when (tab?.position) {
                    0 -> {
                        myWalletExplain.text = getString(R.string.explain_content_0)
                    }
                    1 -> {
                        myWalletExplain.text = getString(R.string.explain_content_1)
                    }
                    2 -> {
                        myWalletExplain.text = getString(R.string.explain_content_2)
                    }
                }
            }

        })
    }

    // Returns the label, a newline, then the formatted balance, with colour and 1.3x size spans
    // over the balance only. For example, with label "A" and a formatted value "12.50", begin is 2
    // and both spans cover indices 2 to 7. The fragment must be attached, since getString and
    // context are used.
    fun buildBalanceText(@StringRes labelId: Int, accountBalance: Double): SpannableStringBuilder {
        val valueText = NumberFormats.formatDecimal(accountBalance)
        val ssb = SpannableStringBuilder(getString(labelId))
        ssb.append("\n")
        val begin = ssb.length
        ssb.append(valueText)
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.hospital_money)), begin, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(RelativeSizeSpan(1.3f), begin, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }
}
