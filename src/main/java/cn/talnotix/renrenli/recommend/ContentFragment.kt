/*
 * Shows one of three lists in a tabbed RecyclerView, chosen by the "type" argument from
 * newInstance: awards for type 2 with the tabs hidden, orders for type 1, and user records for any
 * other type. initData picks the adapter and observes LiveData from an activity-scoped
 * UserPresenter, plus FilterViewModel for users, so data arrive through observers. Each update
 * resets the lists with setRecords, then a show method splits items into firstTabItems and
 * secondTabItems, rewrites the counts in both tab titles and loads the selected tab's list.
 * Switching tabs later only swaps the adapter's items between the two stored lists.
 */
package cn.talnotix.renrenli.recommend

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.OrderAward
import cn.talnotix.renrenli.entities.OrderInfo
import cn.talnotix.renrenli.entities.RecordUser
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.viewmodel.FilterViewModel
import kotlinx.android.synthetic.main.list_title.*
import cn.talnotix.renrenli.R

class ContentFragment : AppFragment() {

    /**
     * Last unfiltered list from the view model, kept so a filter change can split the users again
     * without new data.
     */
    private val records = ArrayList<Any>()
    /**
     * Items for tab 0 and tab 1, rebuilt by showOrders or showUsers and read again whenever a tab
     * is selected.
     */
    private val firstTabItems = ArrayList<Any>()
    private val secondTabItems = ArrayList<Any>()

    override fun getLayoutId(): Int {
        return R.layout.list_title
    }

    /**
     * Returns the list itself, so callers can see and change the fragment's state.
     */
    fun getRecords(): ArrayList<Any> {
        return records
    }

    fun getFirstTabItems(): ArrayList<Any> {
        return firstTabItems
    }

    fun getSecondTabItems(): ArrayList<Any> {
        return secondTabItems
    }

    /**
     * Empties all three lists before storing data, so null data leaves everything empty.
     */
    fun setRecords(data: List<Any>?) {
        records.clear()
        secondTabItems.clear()
        firstTabItems.clear()
        if (data != null) records.addAll(data)
    }

    /**
     * Adds to the tab lists without clearing them; the order observer calls setRecords just
     * before. Status 2 goes to the first tab and any other status to the second, e.g. statuses 2,
     * 1, 2 give counts 2 and 1.
     */
    fun showOrders(adapter: OrderItemBinder, orders: List<OrderInfo>) {
        for (order in orders) {
            if (order.status == 2) {
                firstTabItems.add(order)
            } else {
                secondTabItems.add(order)
            }
        }

        updateTabCounts(firstTabItems.size, secondTabItems.size)

        adapter.clearItems()
        // Like showUsers, the list follows the selected tab.
        adapter.addItems((if (recommendUserTitle.selectedTabPosition == 0) firstTabItems else secondTabItems) as List<OrderInfo>)
    }

    fun showUsers(adapter: MemberRecordAdapter, users: List<RecordUser>,
                  filter: Int) {
        // 256, 4096 and 65536 select type 1, 2 and 3; +1 keeps only positive
        // activeTime values, +16 keeps only zero ones
        val filteredUsers = when (filter) {
            257 -> users.filter { it.type == 1 && it.activeTime > 0 }
            272 -> users.filter { it.type == 1 && it.activeTime == 0L }
            256 -> users.filter { it.type == 1 }
            4097 -> users.filter { it.type == 2 && it.activeTime > 0 }
            4112 -> users.filter { it.type == 2 && it.activeTime == 0L }
            4096 -> users.filter { it.type == 2 }
            65537 -> users.filter { it.type == 3 && it.activeTime > 0 }
            65552 -> users.filter { it.type == 3 && it.activeTime == 0L }
            65536 -> users.filter{ it.type == 3 }
            else -> users
        }

        // Cleared here, so the filter observer can rerun this on the same records without doubling
        // entries.
        firstTabItems.clear()
        secondTabItems.clear()
        for (u in filteredUsers) {
            // An accountNo of exactly 0.0 puts a user in the second tab; every other value,
            // negative ones included, puts it in the first.
            if (u.accountNo == .0) secondTabItems.add(u) else firstTabItems.add(u)
        }

        updateTabCounts(firstTabItems.size, secondTabItems.size)

        adapter.clearItems()
        val tabLayout = recommendUserTitle
        if (tabLayout.selectedTabPosition == 0) {
            adapter.addItems(firstTabItems as List<RecordUser>)
        } else {
            adapter.addItems(secondTabItems as List<RecordUser>)
        }
    }

    fun showAwards(adapter: RecommendItemAdapter, awards: List<OrderAward>) {
        adapter.clearItems()
        // RecommendItemAdapter draws row 0 as the column header, so a blank award goes first.
        adapter.addItems(if (awards.isEmpty()) awards else listOf(OrderAward()) + awards)
    }

    // Replaces the number in each tab title with the new count
    fun updateTabCounts(firstSize: Int, secondSize: Int) {
        // Every digit run in a title is replaced, e.g. a title ending "：0" with a count of 7 ends
        // "：7".
        val pattern = "\\d+".toRegex()
        val tabLayout = recommendUserTitle
        val firstTab = tabLayout.getTabAt(0)
        val secondTab = tabLayout.getTabAt(1)
        firstTab?.text = pattern.replace(firstTab?.text.toString(), firstSize.toString())
        secondTab?.text = pattern.replace(secondTab?.text.toString(), secondSize.toString())
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData(savedInstanceState: Bundle?) {
        // Set by newInstance; a missing key reads as 0, which falls into the user branch.
        val type = arguments.getInt("type")
        // Scoped to the activity, so the presenter and its LiveData are shared with the activity
        // and its other fragments.
        val vm = ViewModelProviders.of(activity)[UserPresenter::class.java]

        val tabLayout = recommendUserTitle
        val tabFirst = tabLayout.newTab()
        val tabSecond = tabLayout.newTab()

        val adapter = when (type) {
            2 -> {
                // The tabs are still added below but stay hidden, so award mode never changes the
                // list through them.
                tabLayout.visibility = View.GONE
                val adapter = RecommendItemAdapter()
                // LifecycleOwner { lifecycle } ties the observer to this fragment, so updates
                // arrive only while it is started and the observer is removed when it is
                // destroyed.
                vm.recommendAward.observe(LifecycleOwner { lifecycle }, Observer { value ->
                    if (value != null) {
                        showAwards(adapter, value.list)
                    }
                })
                adapter
            }
            1 -> {
                // Titles end in "：0" so updateTabCounts has a number to replace.
                tabFirst.text = getString(R.string.recommend_order_no_1) + "：0"
                tabSecond.text = getString(R.string.recommend_order_no_0) + "：0"
                val adapter = OrderItemBinder()
                vm.recommendOrder.observe(LifecycleOwner { lifecycle }, Observer {value ->
                    if (value != null) {
                        setRecords(value.list)
                        showOrders(adapter, value.list)
                    }
                })
                adapter
            }
            else -> {
                tabFirst.text = getString(R.string.recommend_authenticated) + "：0"
                tabSecond.text = getString(R.string.recommend_un_authenticated) + "：0"
                val filterVm = ViewModelProviders.of(activity)[FilterViewModel::class.java]
                val adapter = MemberRecordAdapter()
                vm.recommendUser.observe(LifecycleOwner { lifecycle }, Observer { value ->
                    if (value != null) {
                        setRecords(value.list)
                        // A filter that is not yet set counts as 0, which shows every user.
                        showUsers(adapter, records as List<RecordUser>, filterVm.getResult().value ?: 0)
                    }
                })
                // Splits the stored records again whenever the filter changes, without waiting for
                // new user data.
                filterVm.getResult().observe(LifecycleOwner { lifecycle }, Observer { filter ->
                    showUsers(adapter, records as List<RecordUser>, filter ?: 0)
                })
                adapter
            }
        }
        // Tabs are added after their titles are set; the first tab added becomes selected, so the
        // show methods start on tab 0.
        tabLayout.addTab(tabFirst)
        tabLayout.addTab(tabSecond)

        recommendUserContent.setLayoutManager(LinearLayoutManager(context))
        recommendUserContent.adapter = adapter

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Only swaps the adapter's items to the stored list for the tab; counts and filtering
            // are not redone.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        adapter.clearItems()
                        // List<Nothing> fits any List<T> parameter because List is covariant; the
                        // elements are not checked at runtime.
                        adapter.addItems(firstTabItems as List<Nothing>)
                    }
                    1 -> {
                        adapter.clearItems()
                        adapter.addItems(secondTabItems as List<Nothing>)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Passes type through the arguments so it is still present when the system recreates the
         * fragment.
         */
        fun newInstance(type: Int): ContentFragment {
            val fragment = ContentFragment()
            fragment.arguments = Bundle().apply { putInt("type", type) }
            return fragment
        }
    }
}
