/*
 * Refund-area screen with a banner carousel, an account summary and a three-tab pager of goods
 * lists. initData sets the toolbar title, links the ViewPager and TabLayout so each follows the
 * other, builds the tabs, attaches the presenters and loads the carousel. onResume fetches the
 * account again each time the fragment comes back and renders it through showAccount. Reselecting
 * the third tab flips that page's sort order through GoodsFragment.toggleAscMode and swaps the
 * tab's icon. Every view lookup goes through view!!, so these methods need the fragment's view to
 * exist.
 */
package cn.talnotix.renrenli.home.coin

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppConstants
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.Account
import cn.talnotix.renrenli.entities.AdBanner
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.NumberFormats
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ConfigPresenter
import cn.talnotix.renrenli.presenter.UserPresenter
import com.youth.banner.Banner
import org.json.JSONObject
import cn.talnotix.renrenli.R

class AreaFragment : AppFragment() {

    override fun getLayoutId() = R.layout.coin_area

    /**
     * A null account shows a clickable login prompt. Otherwise it shows the total returned amount
     * in orange, clears that prompt's click and reveals the record link.
     */
    fun showAccount(account: Account?) {

        if (account == null) {

            view!!.findViewById<TextView>(R.id.coinAreaValue).text = "未登录，请登录查看"
            view!!.findViewById<TextView>(R.id.coinAreaValue).setOnClickListener({

                // With no hosting AppActivity, the click does nothing.
                val activity = appActivity ?: return@setOnClickListener

                AppUtils.requireLogin(activity, {
                })
            })

            return
        }

        val plateToReturn = account.plateToReturnMoney


        val exPlateToReturn = account.exPlateToReturnMoney

        // Plain sum of both return amounts. For example, 12.5 and 7.5 give 20, which is formatted
        // by NumberFormats.formatDecimal.
        val total = plateToReturn + exPlateToReturn

        val str = SpannableStringBuilder(this@AreaFragment.getString(R.string.title_returned))
        // at marks where the number starts, so only the appended amount is colored, not the title
        // prefix.
        val at = str.length
        str.append(NumberFormats.formatDecimal(total))
        str.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@AreaFragment.context, R.color.colorOrange)), at, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        view!!.findViewById<TextView>(R.id.coinAreaValue).text = str


        // The same TextView may still carry the login click from an earlier null account, so it is
        // removed here.
        view!!.findViewById<TextView>(R.id.coinAreaValue).setOnClickListener(null)

        view!!.findViewById<TextView>(R.id.coinAreaRecord).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                val activity = appActivity ?: return
                activity.showFragment(RecordFragment::class)
            }
        })

        // The record link is made visible only here, once an account is shown.
        view!!.findViewById<TextView>(R.id.coinAreaRecord).visibility = View.VISIBLE
    }

    fun setupTabs() {

        val tabLayout = view!!.findViewById<TabLayout>(R.id.coinAreaTab)

        // Tab order must match the titles array in initData and the pager pages; index 2 is the
        // sortable tab.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_goods_tab_layout).setText(R.string.title_normal))
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_goods_tab_layout).setText(R.string.title_huge))
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_goods_tab_layout).setText(R.string.title_sudden).setIcon(R.drawable.ic_shop_sorted))
    }

    /**
     * Only position 2 has an icon. Ascending shows ic_shop_sorted, the same icon setupTabs gives
     * it. Descending shows ic_shop_filter. Other positions are ignored.
     */
    fun updateTabIcon(isAscMode: Boolean, tab: TabLayout.Tab) {

        if (2 == tab.position) {

            if ( isAscMode ) {

                tab.setIcon(R.drawable.ic_shop_sorted)
            } else {

                tab.setIcon(R.drawable.ic_shop_filter)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        //设置标题
        appActivity?.initToolbarRes(R.string.title_refund_area)

        val titles = arrayOf(getString(R.string.title_normal), getString(R.string.title_huge), getString(R.string.title_sudden))

        // The reselect listener captures this adapter to reach the page fragment behind a tab.
        val adapter = GoodsPagerAdapter(titles, childFragmentManager)

        view!!.findViewById<ViewPager>(R.id.coinAreaContent).adapter = adapter

        view!!.findViewById<ViewPager>(R.id.coinAreaContent).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                // Swiping pages moves the tab indicator, and onTabSelected moves the pager, so the
                // two stay in step.
                view!!.findViewById<TabLayout>(R.id.coinAreaTab).setScrollPosition(position, 0.0f, true)
            }
        })

        // Tabs are added before the tab listener is registered, so auto-selecting the first tab
        // does not trigger onTabSelected.
        this@AreaFragment.setupTabs()

        view!!.findViewById<TabLayout>(R.id.coinAreaTab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                tab ?: return
                view!!.findViewById<ViewPager>(R.id.coinAreaContent).setCurrentItem(tab.position, true)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

                tab ?: return

                // A reselect is a tap on the tab that is already selected. Only the third tab is
                // sortable.
                if (tab.position == 2) {

                    // toggleAscMode reloads that page from page 1 in the new order and returns the
                    // new direction, which drives the icon.
                    val isAscMode = adapter.getFragment(tab.position).toggleAscMode()
                    updateTabIcon(isAscMode, tab)
                }
            }
        })

        //获取数据
        var userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        var configPresenter = ViewModelProviders.of(this).get(ConfigPresenter::class.java)

        // Both presenters get the context before any request is made through them.
        userPresenter.attach(context)
        configPresenter.attach(context)

        // The "data" field of the response is parsed as an AdBanner list. On any parse error the
        // list stays empty, and the banner is still set up with it.
        configPresenter.loadMainCarousel({

            val banner = view!!.findViewById<Banner>(R.id.coinAreaBanner)

            //解析数据
            var list = listOf<AdBanner>()
            try {
                var jsonObj = JSONObject(it.content)
                var jsonStr = jsonObj.getString("data")

                list = JsonMapper.parseList(jsonStr, AdBanner::class.java)
            } catch(e:Exception) {

                e.printStackTrace()
            }

            AppUtils.setupBanner(context, banner, list, true)

        }, null)
    }

    override fun onResume() {
        super.onResume()

        // ViewModelProviders scopes presenters to this fragment, so this is the same UserPresenter
        // that initData attached.
        var userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)

        // A response that cannot be parsed leaves account null, so it is shown as the login
        // prompt.
        userPresenter.fetchAccount({

            //解析数据
            var account: Account?

            try {
                var jsonObj = JSONObject(it.content)
                var jsonStr = jsonObj.getString("data")
                account = JsonMapper.parse(jsonStr, Account::class.java)

            } catch(e:Exception) {

                account = null
            }

            showAccount(account)

        }, { _, code, message ->

            if (AppConstants.errorStatus == code) {

                showAccount(null)
            } else {

                AndroidUtils.showToast(context, message)
            }
        })
    }
}
