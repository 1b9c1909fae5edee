/*
 * Builds the home screen as one RecyclerView driven by a DelegateAdapter whose child adapters are
 * added in a fixed order (banner, header, category tabs, header, goods, end-of-list footer), then
 * fills them from network results. loadData asks the presenters for the carousel, the two area
 * sort ids, the category list and the recommended goods, and each success callback parses the
 * "data" field of the response and replaces the items of the child adapter it finds by position.
 * Pull-to-refresh resets paging and calls loadData again. initData also refreshes a stored token,
 * checks for updates, shows an info popup and asks for external storage permission.
 */
package cn.talnotix.renrenli.home

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.StatusBarHelper
import cn.talnotix.renrenli.entities.AdBanner
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.entities.Sort
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.home.banner.BannerBinder
import cn.talnotix.renrenli.home.coin.GoodsListAdapter
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.ConfigPresenter
import cn.talnotix.renrenli.presenter.PublicPresenter
import cn.talnotix.renrenli.presenter.ShopPresenter
import cn.talnotix.renrenli.presenter.TradePresenter
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.service.UpdateChecker
import cn.talnotix.renrenli.sort.SearchFragment
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.VirtualLayoutManager
import kotlinx.android.synthetic.main.home_layout.*
import org.json.JSONObject
import cn.talnotix.renrenli.R
import unnamed.TokenStore

class HomeFragment : AppFragment() {

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must use this same value.
     */
    private val permissionRequestCode = 124

    override fun getLayoutId() = R.layout.home_layout

    override fun initData(savedInstanceState: Bundle?) {

        appActivity?.apply {
            StatusBarHelper.setStatusBarColor(this, Color.WHITE)
        }

        searchTips.setOnClickListener {
            appActivity?.run {
                startFragment(SearchFragment::class)
            }
        }

        // The same VirtualLayoutManager must be given both to the DelegateAdapter and to the
        // RecyclerView, or the child layout helpers are not laid out.
        val layoutManager = VirtualLayoutManager(context)

        homeAdapter = DelegateAdapter(layoutManager)

        homeContent.layoutManager = layoutManager
        homeContent.adapter = homeAdapter
        homeContent.isNestedScrollingEnabled = false

        // ViewModelProviders.of(this) scopes each presenter to this fragment, so repeated calls
        // for the same class return the same instance.
        val configPresenter = ViewModelProviders.of(this).get(ConfigPresenter::class.java)
        val shopPresenter = ViewModelProviders.of(this).get(ShopPresenter::class.java)
        val tradePresenter = ViewModelProviders.of(this).get(TradePresenter::class.java)
        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        val publicPresenter = ViewModelProviders.of(this).get(PublicPresenter::class.java)

        configPresenter.attach(context)
        shopPresenter.attach(context)
        tradePresenter.attach(context)
        userPresenter.attach(context)
        publicPresenter.attach(context)

        // 广告
        homeAdapter.addAdapter(BannerBinder())
        // title
        homeAdapter.addAdapter(TitleHeaderDelegate("商品分类"))
        // 分类
        homeAdapter.addAdapter(SortTabsDelegate(childFragmentManager))
        // title
        homeAdapter.addAdapter(TitleHeaderDelegate("每日严选"))
        // 商品
        homeAdapter.addAdapter(GoodsListAdapter())

        // The footer sits at index 5, after banner 0, header 1, tabs 2, header 3 and goods 4;
        // loadData casts findAdapterByIndex(0), (2) and (4) to fixed types, so adding or
        // reordering delegates above would make those casts fail.
        homeAdapter.addAdapter(SectionHeaderDelegate(R.string.value_end_of_list, false))

        // Shows the spinner before the first load; every success or failure callback in loadData
        // hides it, so the first response to arrive ends it even while the others are still
        // pending.
        homeSwipeLayout.isRefreshing = true
        homeSwipeLayout.setOnRefreshListener {
            homeContent.page = 0
            loadData(configPresenter, shopPresenter, tradePresenter)
        }

        // 加载数据
        loadData(configPresenter, shopPresenter, tradePresenter)

        // Token refresh runs only when a token is already stored.
        if ("" != TokenStore.getToken(context)) {
            userPresenter.refreshToken(context)
        }

        // The !! throws if the fragment is not attached to an activity at this point.
        UpdateChecker.checkUpdate(appActivity!!)

        publicPresenter.loadInfoMessage({
            // The answers may come after the screen was left.
            view ?: return@loadInfoMessage
            val data = it.getDataObject()

            // The popup is built only when the response has a data object whose "length" value is
            // non-zero.
            if (data != null && data.getInt("length") != 0) {
                AdPopup(context, data)
            }
        })

        //获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Explains with a toast when the user denied before, then still asks again; the result
            // comes back to onRequestPermissionsResult below.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                context.showToast("权限被禁止，请在设置->应用管理->权限管理中打开外部存储的读写权限")
            }
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
        }
    }

    /**
     * Assigned in initData; loadData and its callbacks read it, so calling loadData before
     * initData throws an uninitialized-property error.
     */
    lateinit var homeAdapter: DelegateAdapter

    /**
     * Starts five independent requests whose callbacks can finish in any order; each one that
     * touches views first returns if the view is gone, since the synthetic view fields resolve
     * through it.
     */
    fun loadData(configPresenter: ConfigPresenter, shopPresenter: ShopPresenter, tradePresenter: TradePresenter) {
        // 加载广告
        configPresenter.loadMainCarousel(
                {
                    view ?: return@loadMainCarousel
                    homeSwipeLayout.isRefreshing = false

                    val ads = try {
                        val json = JSONObject(it.content).getString("data")
                        JsonMapper.parseList(json, AdBanner::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listOf<AdBanner>()
                    }

                    // An empty or unparsable carousel keeps the banners already shown, unlike
                    // categories and goods below, which are cleared even when the new list is
                    // empty.
                    if (!ads.isEmpty()) {
                        (homeAdapter.findAdapterByIndex(0) as BannerBinder).run {
                            clearItems()
                            addItem(ads)
                        }
                        homeAdapter.notifyDataSetChanged()
                    }
                },
                { _, _, _ ->
                    view ?: return@loadMainCarousel
                    homeSwipeLayout.isRefreshing = false
                })

        configPresenter.loadGameArea ({
            // Only stores the returned id, so it does no view check and does not touch the
            // spinner.
            TokenStore.setGameSortId(context,it.getData().toLong())
        })
        configPresenter.loadGoldenCoinArea ({
            TokenStore.setAreaSortId(context,it.getData().toLong())
        })

        // 加载分类
        shopPresenter.loadSimpleGoodsTypes(
                {
                    view ?: return@loadSimpleGoodsTypes
                    homeSwipeLayout.isRefreshing = false
                    val sorts = try {
                        val json = JSONObject(it.content).getString("data")
                        JsonMapper.parseList(json, Sort::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listOf<Sort>()
                    }
                    (homeAdapter.findAdapterByIndex(2) as SortTabsDelegate).run {
                        // Replaces rather than appends, so a refresh does not duplicate tabs.
                        clearItems()
                        addItem(sorts)
                    }
                    homeAdapter.notifyDataSetChanged()
                },
                { _, _, _ ->
                    view ?: return@loadSimpleGoodsTypes
                    homeSwipeLayout.isRefreshing = false
                }
        )

        // 加载商品
        shopPresenter.loadMainRecommend(
                {
                    view ?: return@loadMainRecommend
                    homeSwipeLayout.isRefreshing = false
                    val goods = try {
                        val json = JSONObject(it.content).getString("data")

                        JsonMapper.parseList(json, GoodsDetail::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listOf<GoodsDetail>()
                    }
                    (homeAdapter.findAdapterByIndex(4) as GoodsListAdapter).run {
                        // Whole list is replaced on each load.
                        clearItems()
                        addItems(goods)
                    }
                    homeAdapter.notifyDataSetChanged()
                },
                { _, _, _ ->
                    view ?: return@loadMainRecommend
                    homeSwipeLayout.isRefreshing = false
                }
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            // Only the first result is checked because only one permission is requested with this
            // code.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                context.showToast("权限被禁止，请在设置->应用管理->权限管理中打开外部存储的读写权限")
            }
        }
    }
}
