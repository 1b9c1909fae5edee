/*
 * Shows two tabs, titled from myOrder and myRecommend, over a pager backed by
 * ReferralPagerAdapter. Tab icons are assigned when a tab is selected. updateTabIcon only fills in
 * a missing icon and never replaces an existing one.
 */
package cn.talnotix.renrenli.wallet

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TabLayout

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.presenter.UserPresenter

import kotlinx.android.synthetic.main.fragment_recommend.*

class RecommendFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    override fun initData(savedInstanceState: Bundle?) {
        val userPresenter = ViewModelProviders.of(this)
                .get(UserPresenter::class.java)
        userPresenter.attach(context)


        recommendTab.setupWithViewPager(recommendContent)
        recommendTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Both tabs are checked on every selection, so after any selection each existing
                // tab carries an icon.
                updateTabIcon(recommendTab.getTabAt(0))
                updateTabIcon(recommendTab.getTabAt(1))
            }

        })
        val pager = recommendContent
        val titles = arrayOf(
                getString(R.string.myOrder),
                getString(R.string.myRecommend))
        pager.adapter = ReferralPagerAdapter(titles, childFragmentManager)
    }

    // Gives a tab that has no icon yet the first or the second tab's icon
    fun updateTabIcon(tab: TabLayout.Tab?) {
        // A tab at position 0 that already has an icon fails both checks and keeps it. A null tab
        // passes the second check, but the safe call makes setIcon a no-op.
        if (tab?.position == 0 && tab.icon == null) {
            tab.setIcon(R.drawable.icon_follower_bill)
        } else if (tab?.icon == null) {
            tab?.setIcon(R.drawable.ic_call_made_grace_green_24dp)
        }
    }

}
