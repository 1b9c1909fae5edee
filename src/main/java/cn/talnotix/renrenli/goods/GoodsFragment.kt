/*
 * Shows one goods item's detail page: initData reads a goods id from the arguments, binds the
 * layout and asks the activity-scoped ShopPresenter to load it, and the presenter's goods and
 * banners LiveData then fill the binding, the tag list and the banner. Scrolling past the title
 * pops a home button in with a bounce, and tapping it animates the scroll back to the top. Share,
 * favourite, cart and buy actions all go through the same presenter from
 * ViewModelProviders.of(activity). The four inner listeners each wrap their presenter call in
 * AppUtils.requireLogin and report the outcome by toast.
 */
package cn.talnotix.renrenli.goods

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.PopupMenu
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.showDialogWithCover
import cn.talnotix.renrenli.home.banner.GlideLoader
import cn.talnotix.renrenli.presenter.ShopPresenter
import cn.talnotix.renrenli.trade.OrderConfirmFragment
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.fragment_goods.*
import unnamed.FragmentGoodsBinding
import unnamed.ImageLoader2
import unnamed.TokenStore

class GoodsFragment : AppFragment() {

    override fun getLayoutId(): Int =
        R.layout.fragment_goods

    /**
     * Builds label/flag pairs for the tag list: the first three tags are always added, with the
     * first two flagged from the goods and the rest flagged true, while the later ones appear only
     * when their condition holds; the reward percent truncates, so a returnMoneyRate of 0.125
     * gives 12.5 and then 12.
     */
    fun showGoodsTags(goods: GoodsDetail) {
        val tagAdapter = GoodsLabelBinder()
        val tags = ArrayList<Pair<String, Boolean>>()
        tags.add(Pair("正品保证", goods.isReal()))
        tags.add(Pair("急速退款", goods.isQuickRefund()))
        tags.add(Pair("奖励" + (goods.returnMoneyRate * 100).toInt() + "%", true))
        if (goods.isBadRefund()) {
            tags.add(Pair("坏包可退", true))
        }
        // A refundData of 0 adds no day-count tag, while 7 would add a tag that starts with "7".
        if (goods.refundData != 0) {
            tags.add(Pair(Integer.toString(goods.refundData) + "日可退", true))
        }
        if (goods.isUnUseRefund()) {
            tags.add(Pair("未使用可退", true))
        }
        if (goods.isCanNotRefund())
            tags.add(Pair("不支持退换", true))

        tagAdapter.addItems(tags)
        // The layout manager and adapter are replaced on every call, so each new goods value
        // rebuilds the list instead of appending to it.
        goodsTags.layoutManager = FlexboxLayoutManager(context)
        goodsTags.adapter = tagAdapter
    }


    /**
     * The scroll listener calls this on every scroll change, so returning early when the button is
     * already in the requested state keeps the animation from restarting on each event.
     */
    fun setHomeButtonVisible(visible: Boolean) {
        if ((!visible && View.GONE == goodsHome.visibility) ||
                (visible && View.VISIBLE == goodsHome.visibility)) {
            return
        }

        // Showing makes the button visible before scaling it from 0 to 1; hiding scales from 1 to
        // 0 and sets GONE only when the animation ends, so during a hide the early-return check
        // still sees VISIBLE.
        val viewMover = if (visible) {
            goodsHome.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(0.0f, 1.0f)
        } else
            ObjectAnimator.ofFloat(1.0f, 0.0f)

        viewMover.interpolator = BounceInterpolator()
        viewMover.duration = 700
        viewMover.addUpdateListener { animator ->
            if (animator != null) {
                // The value is a Float because the animator came from ofFloat, and the same value
                // drives both axes so the button scales evenly.
                goodsHome?.scaleX = animator.animatedValue as Float
                goodsHome?.scaleY = animator.animatedValue as Float
            }
        }
        viewMover.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (!visible) {
                    goodsHome?.visibility = View.GONE
                }
            }
        })
        viewMover.start()
    }

    fun shareGoods() {
        // Uses the same activity-scoped presenter as initData and reads its current goods value,
        // so nothing happens if the detail has not loaded yet.
        val presenter = ViewModelProviders.of(activity).get(ShopPresenter::class.java)
        presenter.attach(context)

        val goods = presenter.goods.value

        goods?.let {
            // An empty URL array opens GoodsShareFragment with only the goods id; otherwise
            // GoodsStepFragment also gets the URLs under "images". On error, a dialog shows a link
            // built from BASE_URL, the goods id and the stored token.
            presenter.share(appActivity!!,
                    loader = { urls ->
                        var stepData = Bundle().apply {
                            putLong("id", goods.id)
                        }

                        if (urls.isEmpty()) {
                            appActivity?.let {
                                it.showFragment(GoodsShareFragment::class, bundle = stepData)
                            }
                        } else {
                            stepData.putStringArray("images", urls)
                            appActivity?.let {
                                it.showFragment(GoodsStepFragment::class, bundle = stepData)
                            }
                        }
                    },
                    error = { code, no, message ->
                        val userToken = TokenStore.getToken(context)
                        // the share link carries "null" when no user token is stored
                        val token = if ("" == userToken) "null" else userToken

                        context.showDialogWithCover(
                                goods.getName(),
                                goods.getShopName(),
                                "${AppUtils.BASE_URL}#/goodsdetail/${goods.id}/${token}",
                                AppUtils.getPictureUrl(goods.picId))
                    }
            )
        }
    }

    /**
     * Animates an int from the current scrollY down to 0 and scrolls to each value, so a page at
     * 1400 passes back through the values between 1400 and 0 over 700 ms.
     */
    fun scrollToTop() {
        val scrollRange = intArrayOf(goodsScroll.scrollY, 0)
        val viewMover = ObjectAnimator.ofInt(*scrollRange)
        viewMover.addUpdateListener { animator ->
            if (animator != null) {
                goodsScroll?.scrollTo(0, animator.animatedValue as Int)
            }
        }
        viewMover.interpolator = AccelerateDecelerateInterpolator()
        viewMover.duration = 700
        viewMover.start()
    }

    /**
     * Both observers are registered before loadGoodsDetail is called, so the loaded values reach
     * them; a missing "goodsId" argument falls back to 0.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)

        val goodsId: Long = arguments.getLong("goodsId", 0L)
        val binding = DataBindingUtil.bind<FragmentGoodsBinding>(view)
        val presenter = ViewModelProviders.of(activity).get(ShopPresenter::class.java)

        presenter.attach(context)
        // The observer dismisses the loading indicator and rebinds on every emission; it!! throws
        // if the LiveData ever emits null.
        presenter.goods.observe(LifecycleOwner { lifecycle }, Observer {
            dismissLoading()

            binding.setGoods(it)
            binding.setPresenter(GoodsTextFormatter())

            showGoodsTags(it!!)

            // When the goods has no HTML detail, the fixed fallback text is loaded into the
            // subtitle view instead.
            ImageLoader2.from(it.goodsInfoHtml ?: "无商品详情").placeholder(R.drawable.null_placeholder)
                    .into(binding.subtitleText)
        })

        // The banner is fully reconfigured on each banners emission; auto-play is turned off right
        // after start.
        presenter.banners.observe(LifecycleOwner { lifecycle }, Observer { banners ->
            goodsBanner.setImageLoader(GlideLoader())
            goodsBanner.setImages(banners)
            goodsBanner.setIndicatorGravity(7)
            goodsBanner.setBannerStyle(1)
            goodsBanner.start()
            goodsBanner.isAutoPlay(false)
            goodsBanner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // swiping past the last banner moves the page down to the title
                    if (null != banners && position == banners.size && positionOffset >= 0.5f)
                        goodsScroll.smoothScrollTo(goodsTitle.x.toInt(), goodsTitle.y.toInt())
                }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {}
            })
        })

        goodsFavourite.setOnClickListener(FavouriteClickListener(this, presenter, binding))
        goodsShopFavourite.setOnClickListener(ShopFavouriteClickListener(this, presenter, binding))
        goodsAdd.setOnClickListener(AddToCartClickListener(this, presenter))
        goodsBuy.setOnClickListener(BuyClickListener(this, presenter))
        // The popup's service and call items both place a phone call, home starts HomeActivity
        // through the context cast to AppActivity, and share reuses shareGoods; the listener
        // always returns true, so every item click counts as handled.
        goodsOpeartor.setOnClickListener {
            val popupMenu = PopupMenu(context, goodsOpeartor)
            popupMenu.inflate(R.menu.main_goods)

            popupMenu.setOnMenuItemClickListener { item ->
                when (item?.itemId) {
                    R.id.action_service -> {
                        AndroidUtils.callPhone(context)
                    }
                    R.id.action_call -> {
                        AndroidUtils.callPhone(context)
                    }
                    R.id.action_home -> {
                        (context as AppActivity).startFragment(null, HomeActivity::class)
                    }
                    R.id.action_share -> {
                        shareGoods()
                    }
                    else -> {
                    }
                }
                true
            }
            popupMenu.show()
        }

        goodsShare.setOnClickListener { shareGoods() }

        // Only failures are handled here; a successful load arrives through the goods observer
        // registered above.
        presenter.loadGoodsDetail(goodsId, error = { _, _, message ->
            AndroidUtils.showToast(context, message)
        })

        goodsScroll.isSmoothScrollingEnabled = true
        // The home button shows once the scroll reaches or passes the top of the title view, and
        // hides above it.
        goodsScroll.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            setHomeButtonVisible(scrollY >= goodsTitle.top)
        }

        goodsBack.setOnClickListener {
            activity.onBackPressed()
        }

        goodsHome.setOnClickListener {
            scrollToTop()
        }
    }

    /**
     * Toggles the goods favourite after login; the loader's boolean picks which toast to show, and
     * invalidateAll makes the binding re-evaluate every expression so the layout reflects the new
     * state.
     */
    inner class FavouriteClickListener(
            private val fragment: GoodsFragment,
            private val presenter: ShopPresenter,
            private val binding: FragmentGoodsBinding
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AppUtils.requireLogin(fragment.context, onLoginBlock = {
                presenter.favouriteGoods(loader = {
                    if (it) {
                        AndroidUtils.showWarningToast(fragment.context, "收藏成功")
                    } else {
                        AndroidUtils.showWarningToast(fragment.context, "已取消收藏")
                    }
                    binding.invalidateAll()
                })
            })
        }
    }

    /**
     * Same flow as FavouriteClickListener, but it toggles the shop favourite through
     * favouriteShop.
     */
    inner class ShopFavouriteClickListener(
            private val fragment: GoodsFragment,
            private val presenter: ShopPresenter,
            private val binding: FragmentGoodsBinding
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AppUtils.requireLogin(fragment.context, onLoginBlock = {
                presenter.favouriteShop(loader = {
                    if (it) {
                        AndroidUtils.showWarningToast(fragment.context, "收藏成功")
                    } else {
                        AndroidUtils.showWarningToast(fragment.context, "已取消收藏")
                    }
                    binding.invalidateAll()
                })
            })
        }

    }

    /**
     * Adds a quantity of 1 to the cart after login and shows the presenter's error message as a
     * toast on failure.
     */
    inner class AddToCartClickListener(
            private val fragment: GoodsFragment,
            private val presenter: ShopPresenter
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AppUtils.requireLogin(fragment.context, onLoginBlock = {
                presenter.addToCart(1, loader = {
                    AndroidUtils.showWarningToast(fragment.context, "添加成功")
                }, error = { _, _, message ->
                    AndroidUtils.showToast(fragment.context, message)
                })
            })
        }
    }

    /**
     * Buys a quantity of 1, strips one leading "[" and one trailing "]" from the result data, so
     * "[12,13]" becomes "12,13", and passes it as "orders" to OrderConfirmFragment.
     */
    inner class BuyClickListener(
            private val fragment: GoodsFragment,
            private val presenter: ShopPresenter
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            AppUtils.requireLogin(fragment.context, onLoginBlock = {
                presenter.buyGoods(1, loader = {
                    val orders = it.getData().removePrefix("[").removeSuffix("]")
                    val orderArgs = Bundle().apply {
                        putString("orders", orders)
                    }

                    fragment.appActivity?.let {
                        it.showFragment(OrderConfirmFragment::class, bundle = orderArgs)
                    }
                }, error = { _, _, message ->
                    AndroidUtils.showToast(fragment.context, message)
                })
            })
        }
    }
}
