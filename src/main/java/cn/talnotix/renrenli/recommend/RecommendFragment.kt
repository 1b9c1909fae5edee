/*
 * Shows one of three recommendation summaries (members, recommended orders or rewards), chosen by
 * the "type" argument 0, 1 or 2, above a month-tabbed pager of list pages. onActivityCreated calls
 * a show* method to set the toolbar title and zero placeholders. It then observes the matching
 * LiveData on UserPresenter and rewrites the two summary lines whenever data arrives. requestList
 * starts a load for the whole period, and again on every tab selection with a month derived from
 * the tab position. UserPresenter and FilterViewModel come from the activity's ViewModelProviders,
 * so any other part of the same activity that asks for them gets the same instances.
 */
package cn.talnotix.renrenli.recommend

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.design.widget.TabLayout
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.TextView

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.SpannableUtils
import cn.talnotix.renrenli.entities.RecommendAward
import cn.talnotix.renrenli.entities.RecommendUser
import cn.talnotix.renrenli.entities.RecommendOrder
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.viewmodel.FilterViewModel

import kotlinx.android.synthetic.main.fragment_recommend_user.*

import unnamed.FragmentRecommendUserBinding

class RecommendFragment : AppFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_recommend_user

    /**
     * Within this class only showUserSummary calls setHasOptionsMenu(true), and the other types
     * also lock the drawer closed.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.recommend_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // The filter item opens the drawer from the end edge; any other item, or a null one, falls
        // through to the default handling.
        return if (item != null && R.id.recommendUserActionFilter == item.itemId) {
            recommendDrawer.openDrawer(Gravity.END)
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    /**
     * The observers pass the view's current text back as origin, so stripping the trailing amount
     * keeps amounts from piling up: "全部：12" becomes "全部：" before it is handed to SpannableUtils
     * with the new amount and colour.
     */
    fun setAmountText(view: TextView, origin: String, news: String, @ColorRes color: Int = R.color.badgeColor) {
        // strip any amount already contained in the label
        val pattern = "￥?[\\d,.]+$"
        // The pattern takes an optional "￥", then the digits, separators and points that end the
        // label, so "1,234.5" goes as a whole and a month number such as "5月" stays.
        val final = origin.replace(Regex(pattern), "")

        view.text = SpannableUtils.prependColoredText(context!!, news, final, color, false)
    }

    fun showUserSummary() {
        setHasOptionsMenu(true)
        appActivity?.initToolbar(title = "我的会员")

        // arguments!! throws if the fragment has no arguments, while a missing key reads as 0.
        val total = arguments!!.getLong("total")
        val first = arguments!!.getLong("first")
        val second = arguments!!.getLong("second")
        val third = arguments!!.getLong("third")

        // This binds the view that already exists instead of inflating one, so view!! relies on
        // this running from onActivityCreated, after the view was created.
        val binding = DataBindingUtil.bind<FragmentRecommendUserBinding>(view!!)
        val filterVM = ViewModelProviders.of(activity!!).get(FilterViewModel::class.java)
        binding!!.setViewModel(filterVM)

        setAmountText(recommendUserMonthCount, "全部：", "0")

        setAmountText(recommendUserTotal, "全部：", total.toString())

        // The month line stays at zero until the presenter's recommendUser value arrives.
        recommendUserMonthDetail.text = "一级：${0};\t\t二级：${0};\t\t三级：${0};"
        recommendUserDetail.text = "一级：${first};\t\t二级：${second};\t\t三级：${third};"

        // Any change to the filter's visible value closes the drawer, and the value itself is
        // ignored. The LifecycleOwner lambda returns this fragment's lifecycle, so the observer is
        // tied to it.
        filterVM.getVisibleLiveData().observe(LifecycleOwner { lifecycle },
            Observer<Int> {
                recommendDrawer.closeDrawer(Gravity.END)
            }
        )
    }

    fun showPendingOrders() {
        appActivity?.initToolbar(title = "我的推荐订单")

        // The drawer is locked shut because no filter menu is offered for this type, so it cannot
        // be swiped open either.
        recommendDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        setAmountText(recommendUserMonthCount, "全部：", "0")
        setAmountText(recommendUserTotal, "全部：", "0")

        recommendUserMonthDetail.text = "待确认：0"
        recommendUserDetail.text = "待确认：0"
    }

    fun showFrozenReward() {
        appActivity?.initToolbar(title = "我的推荐奖励")

        recommendDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        setAmountText(recommendUserMonthCount, "全部：", "￥0", R.color.colorPrimaryDark)
        setAmountText(recommendUserTotal, "全部：", "￥0", R.color.colorPrimaryDark)

        recommendUserMonthDetail.text = "冻结：￥0"
        recommendUserDetail.text = "冻结：￥0"
    }

    /**
     * month 0 asks for the whole period, and otherwise it is the month number computed in
     * onTabSelected. Type 1 loads orders, 2 loads awards, and every other value, 0 included, loads
     * members.
     */
    fun requestList(type: Int, month: Int) {
        ViewModelProviders.of(activity!!).get(UserPresenter::class.java).let {
            it.attach(context)

            // The error callback ignores its two numeric arguments and shows only the message as a
            // toast.
            val block = { _: Int, _: Int, message: String ->
                context!!.showToast(message)
            }

            when (type) {
                1 -> it.requestRecommendOrders(month, block)
                2 -> it.requestRecommendAwards(month, block)
                else -> it.requestRecommendUsers(month, block)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing "type" reads as 0, which selects the member view.
        val type = arguments!!.getInt("type")

        val presenter = ViewModelProviders.of(activity!!).get(UserPresenter::class.java)
        presenter.attach(context)

        when (type) {
            0 -> {
                showUserSummary()

                presenter.recommendUser
                    .observe(LifecycleOwner { lifecycle },
                        Observer<RecommendUser?> {
                            // Passing the current text as origin keeps the label set by
                            // onTabSelected and replaces only the trailing amount. A null user
                            // shows 0.
                            setAmountText(
                                recommendUserMonthCount,
                                recommendUserMonthCount.text.toString(),
                                "${it?.count ?: 0L}"
                            )

                            recommendUserMonthDetail.text =
                                "一级：${it?.firstLevel};\t\t二级：${it?.secondLevel};\t\t三级：${it?.thirdLevel};"
                        })
            }
            1 -> {
                showPendingOrders()

                presenter.recommendOrder
                    .observe(LifecycleOwner { lifecycle },
                        Observer<RecommendOrder?> {
                            setAmountText(
                                recommendUserMonthCount,
                                recommendUserMonthCount.text.toString(),
                                "${it?.monthCount}"
                            )

                            setAmountText(
                                recommendUserTotal,
                                "全部：",
                                "${it?.totalCount}"
                            )

                            // Pending is the count minus the confirmed count, with each null taken
                            // as 0: monthCount 10 and monthConfirmed 7 give "待确认：3".
                            recommendUserMonthDetail.text =
                                "待确认：${(it?.monthCount ?: 0) - (it?.monthConfirmed ?: 0)}"
                            recommendUserDetail.text =
                                "待确认：${(it?.totalCount ?: 0) - (it?.totalConfirmed ?: 0)}"
                        })
            }
            2 -> {
                showFrozenReward()

                presenter.recommendAward
                    .observe(LifecycleOwner { lifecycle },
                        Observer<RecommendAward?> {
                            // This uses the same colour as showFrozenReward and onTabSelected for
                            // type 2, so the reward amounts keep one colour across updates.
                            setAmountText(
                                recommendUserMonthCount,
                                recommendUserMonthCount.text.toString(),
                                "￥${it?.monthAmount?.decimalStr}",
                                R.color.colorPrimaryDark
                            )

                            setAmountText(
                                recommendUserTotal,
                                "全部：",
                                "￥${it?.totalAmount?.decimalStr}",
                                R.color.colorPrimaryDark
                            )

                            recommendUserMonthDetail.text =
                                "冻结：￥${it?.monthFrozen?.decimalStr}"
                            recommendUserDetail.text =
                                "冻结：￥${it?.totalFrozen?.decimalStr}"
                        })
            }
        }

        // The first load covers the whole period (month 0), matching the "全部" tab at position 0.
        requestList(type, 0)

        recommendUserTab
            .addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabUnselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {

                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // Position 0 means all months, and other positions count back from the
                        // last tab. In May the pager has 5 + 1 = 6 tabs: position 1 gives 6 - 1 =
                        // 5 (May) and position 5 gives 1 (January), the same months the page
                        // titles show.
                        val month =
                            if ((tab?.position ?: 0) == 0) 0 else recommendUserTab.tabCount - (tab?.position ?: 0)
                        // The month line is reset to the tab's title with a zero amount until new
                        // data arrives. The observer then keeps this label and swaps only the
                        // amount.
                        recommendUserMonthCount.text = SpannableUtils.prependColoredText(
                            context!!,
                            "0",
                            "${tab?.text}：",
                            if (2 == type) R.color.colorPrimaryDark else R.color.badgeColor,
                            false
                        )
                        requestList(type, month)
                    }

                }
            )

        // setupWithViewPager builds the tabs from this adapter's page titles, and those tabs are
        // what tabCount and tab.text read in the listener above.
        val adapter = RecommendPagerAdapter(type, childFragmentManager)
        recommendUserPager.adapter = adapter
        recommendUserTab.setupWithViewPager(recommendUserPager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
