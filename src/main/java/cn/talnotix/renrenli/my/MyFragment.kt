/*
 * Runs the my tab. initData binds fragment_my to FragmentMyBinding, observes SimpleUserPresenter's
 * user LiveData to fill the header, and wires each row to open a screen, most rows only after
 * login. onResume refreshes the user when a token is stored and clears the header otherwise. The
 * binding reference is dropped in onDestroyView.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.presenter.SimpleUserPresenter
import cn.talnotix.renrenli.recommend.RecommendFragment
import unnamed.FragmentMyBinding
import kotlin.reflect.KClass

/**
 * The "my" tab of HomeActivity: the user's avatar and name (or phone) and the rows that open the
 * settings, the order tabs, the favourites and the recommendation statistics. The user is loaded
 * again whenever the tab resumes with a stored token.
 */
class MyFragment : AppFragment() {

    /**
     * Nullable because the binding lives only between initData and onDestroyView; onResume reaches
     * it through ?.
     */
    private var binding: FragmentMyBinding? = null

    override fun getLayoutId(): Int = R.layout.fragment_my

    override fun initData(savedInstanceState: Bundle?) {
        // view!! needs the view to exist when initData runs. null is given as the component, which
        // has no members to supply.
        val binding = FragmentMyBinding.bind(view!!, null)
        this.binding = binding
        val presenter = ViewModelProviders.of(this).get(SimpleUserPresenter::class.java)
        // Observed with viewLifecycleOwner, so updates stop when this view is destroyed, and a new
        // view gets its own observer on the next initData.
        presenter.userLiveData.observe(viewLifecycleOwner, Observer { user ->
            binding.setUser(user)
            if (user?.avatar != null) {
                // avatar is non-null only when avatarId is above 0, so the !! on avatarId holds
                // here.
                AppUtils.loadPicture(user.avatarId!!, binding.avatarImage)
            }
        })

        // Settings open without a login check, from either the icon or the text.
        binding.settingsIcon.setOnClickListener { appActivity?.startFragment(SettingFragment::class) }
        binding.settingsText.setOnClickListener { appActivity?.startFragment(SettingFragment::class) }
        // Index 0 is the tab of all orders.
        binding.orderText.setOnClickListener(openAfterLogin(TabsOrderFragment::class, Bundle().apply { putInt("index", 0) }))
        binding.favoriteText.setOnClickListener(openAfterLogin(FavouriteGoodsFragment::class))
        // Recommendation statistics: 0 members, 1 recommended orders, 2 recommend rewards.
        // The members screen shows the team's all-time counts (request 42) beside its monthly ones.
        binding.levelText.setOnClickListener {
            // The counts are requested only after login, and the screen opens only when they
            // arrive. A failed request shows a toast and opens nothing.
            AppUtils.requireLogin(context!!) {
                presenter.attach(context)
                presenter.loadRecommendCount({ event ->
                    val counts = event.getDataObject()
                    appActivity?.startFragment(RecommendFragment::class, bundle = Bundle().apply {
                        putInt("type", 0)
                        // If the counts object is null, each value falls back to 0 through ?:.
                        putLong("total", counts?.optLong("count") ?: 0L)
                        putLong("first", counts?.optLong("first_level") ?: 0L)
                        putLong("second", counts?.optLong("second_level") ?: 0L)
                        putLong("third", counts?.optLong("third_level") ?: 0L)
                    })
                }, { _, _, msg -> AndroidUtils.showToast(context, msg) })
            }
        }
        binding.vipText.setOnClickListener(openAfterLogin(RecommendFragment::class, Bundle().apply { putInt("type", 1) }))
        binding.balanceText.setOnClickListener(openAfterLogin(RecommendFragment::class, Bundle().apply { putInt("type", 2) }))
    }

    /**
     * Opens the screen in a new activity, after the login screen when no token is stored.
     */
    private fun openAfterLogin(fragment: KClass<*>, bundle: Bundle? = null) = View.OnClickListener {
        // context!! is read when the row is clicked, not when the listener is built, so the
        // fragment must be attached at click time.
        AppUtils.requireLogin(context!!) {
            appActivity?.startFragment(fragment, bundle = bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a logout on another screen clears the header on return.
        if (AppUtils.isTokenPresent(context!!)) {
            ViewModelProviders.of(this).get(SimpleUserPresenter::class.java).fetchUserInfo(appActivity!!)
        } else {
            // Logged out: the header no longer shows the last user.
            binding?.setUser(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping it keeps the destroyed view's binding from being held, and a later onResume
        // then skips setUser(null) through ?.
        binding = null
    }
}
