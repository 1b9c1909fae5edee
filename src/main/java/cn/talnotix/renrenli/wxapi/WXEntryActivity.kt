/*
 * Handles WeChat responses for login and for sharing: initData and onNewIntent pass each intent to
 * WeChatHelper.wxApi.handleIntent, which delivers results to onResp. A granted login trades the
 * code for an openId through WeChatHelper.requestOpenId, then opens WebFragment after setting its
 * shared lastUrl and openId. A timeline share made while TokenStore's game-share flag is set
 * refreshes the game through GamePresenter. The activity then either finishes or replaces its
 * screen with the reward view from showRewardDialog. Every other response ends by finishing the
 * activity.
 */
package cn.talnotix.renrenli.wxapi

import android.arch.lifecycle.ViewModelProviders
import android.graphics.PixelFormat
import android.os.Bundle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.WebFragment
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.NumberFormats
import cn.talnotix.renrenli.extend.appendToken
import cn.talnotix.renrenli.extend.decodeResource
import cn.talnotix.renrenli.extend.showRecommendDialog
import cn.talnotix.renrenli.presenter.GamePresenter
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import unnamed.Event
import unnamed.TokenStore

internal class WXEntryActivity : AppActivity(), IWXAPIEventHandler {

    private var parentActivity: AppActivity? = null

    override fun getLayoutId(): Int = R.layout.activity_wxentry

    /**
     * Builds the reward screen and sets it as the activity's content view, sizing text with spans
     * over index ranges: the amount is drawn 4.5 times larger, and end marks where the 0.8 times
     * tail begins. The caller in this class passes only a non-zero amount. The zero case shows a
     * share prompt and a button that finishes the activity.
     */
    fun showRewardDialog(amount: Double, shareChances: Double) {
        // Fill Window
        val lp = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION)
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.format = PixelFormat.TRANSLUCENT
        lp.dimAmount = .5f
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.gravity = Gravity.CENTER


        // Inflate Layout
        val rewardMessage = layoutInflater.inflate(R.layout.view_wx_reward, null)
        val rewardImage = rewardMessage?.findViewById<ImageView>(R.id.rewardImage)
        val rewardText = rewardMessage?.findViewById<TextView>(R.id.message)
        val continueButton = rewardMessage?.findViewById<Button>(R.id.moreReward)

        // Load Images
        AppUtils.loadImageRes(R.drawable.anim_reward, rewardImage)

        // Span Text
        val builder = SpannableStringBuilder("恭喜你获得\n")
        // end is 6 here, the length of "恭喜你获得\n", so the 4.5 times span starts right after the
        // newline.
        var end = builder.length

        builder.append(NumberFormats.formatDecimal(amount))
        builder.setSpan(RelativeSizeSpan(4.5f), end, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.append("元\n")
        end = builder.length

        if (0.0 == amount) {
            builder.append("\n分享一下，让更多的朋友领取红包吧！")
            continueButton?.visibility = View.VISIBLE
            continueButton?.setOnClickListener { supportFinishAfterTransition() }

        } else {

            // 点击图片span
            val imageStart = builder.length
            // The word "image" is only a placeholder: the ImageSpan draws ic_save over these
            // characters. The ClickableSpan on the same range makes the icon tappable and opens
            // the recommend dialog with isGameShare set in its arguments.
            builder.append("image")
            builder.setSpan(ImageSpan(this@WXEntryActivity, R.drawable.ic_save), imageStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View?) {
                    val args = Bundle()
                    args.putBoolean("isGameShare", true)
                    this@WXEntryActivity.showRecommendDialog(
                            "重磅福利！省兜兜红包天天送~",
                            "品质好货 轻松赚钱",
                            appendToken(this@WXEntryActivity, "https://store.example/Event/Xxxshare"),
                            decodeResource(this@WXEntryActivity, R.drawable.ic_share_cover, 80, 80),
                            args)
                }
            }, imageStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // end moves past the icon, so the 0.8 times span below shrinks only the share text and
            // not the image.
            end = builder.length
            builder.append("\n\n分享至")

            val momentsStart = builder.length
            builder.append("朋友圈")
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), momentsStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append("领取翻倍红包！\n今天还有")
            val chancesStart = builder.length
            builder.append(NumberFormats.formatDecimal(shareChances) + "次")
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), chancesStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append("分享拿红包的机会")
            // LinkMovementMethod routes taps to the ClickableSpan; without it the icon would not
            // respond.
            rewardText?.movementMethod = LinkMovementMethod.getInstance()
        }

        // EXCLUSIVE_INCLUSIVE lets text appended at the end also pick up the 0.8 times size.
        builder.setSpan(RelativeSizeSpan(.8f), end, builder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        rewardText?.text = builder



        // Setup window
        setContentView(rewardMessage)
    }


    /**
     * WeChatHelper.init runs before wxApi is used; handleIntent then calls onReq or onResp on this
     * activity.
     */
    override fun initData(savedInstanceState: Bundle?) {
        WeChatHelper.init(this)
        WeChatHelper.wxApi.handleIntent(intent, this)
    }

    fun getParentActivity(): AppActivity? {
        return parentActivity
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent returns it, then handles it, because a reused
        // instance gets results here and not in initData.
        setIntent(intent)
        WeChatHelper.wxApi.handleIntent(intent, this)
    }

    /**
     * Requests started from WeChat are ignored; only responses are acted on.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // 授权响应时执行
        if (resp is SendAuth.Resp) {
            // Codes other than denied, cancelled and ok show nothing and fall through to
            // finishing.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> // 用户拒绝授权
                    AndroidUtils.showToast(this, "授权被拒绝")
                BaseResp.ErrCode.ERR_USER_CANCEL -> // 用户取消
                    AndroidUtils.showToast(this, "授权已取消")
                BaseResp.ErrCode.ERR_OK -> {
                    // 用户同意
                    val code = resp.code
                    WeChatHelper.requestOpenId(this, code) {

                        val args = Bundle()
                        args.putString("openId", it)
                        args.putBoolean("isBind", true)
                        // The login URL and the openId are written to WebFragment's shared fields
                        // before startFragment is called.
                        WebFragment.lastUrl = "https://store.example/#/login"
                        WebFragment.openId = it

                        (getParentActivity() ?: this).startFragment(WebFragment::class)
                    }
                }
                else -> {}
            }

            // 分享响应时执行
        } else if (resp is SendMessageToWX.Resp) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // 分享成功
                    if (SendMessageToWX.Req.WXSceneTimeline == WeChatHelper.shareScene && TokenStore.isGameShare(this)) {
                        // 分享游戏
                        TokenStore.setGameShare(this, false)

                        val presenter = ViewModelProviders.of(this).get(GamePresenter::class.java)
                        presenter.attach(this)
                        // On success the event's data is shown as a toast, and its additional data
                        // gives the reward amount, 0.0 if absent. Zero finishes the activity; any
                        // other amount opens the reward view with getAddData as the share chances.
                        // On failure the activity just finishes.
                        presenter.refreshGame(
                                { event: Event ->
                                    AndroidUtils.showWarningToast(this@WXEntryActivity, event.getData())
                                    val amount = event.getAdditionalData<Double>() ?: 0.0
                                    if (0.0 == amount) {
                                        supportFinishAfterTransition()
                                    } else {
                                        showRewardDialog(amount, event.getAddData<Double>() ?: 0.0)
                                    }
                                },
                                { _, _, _ ->
                                    supportFinishAfterTransition()
                                })

                        // Returning here skips the finish calls below, so the activity stays open
                        // until the refreshGame callback finishes it or shows the reward view.
                        return
                    }

                    // Any other successful share only shows a toast before finishing.
                    AndroidUtils.showWarningToast(this@WXEntryActivity, "分享成功")
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> // 用户取消
                    AndroidUtils.showToast(this, "分享取消")
            }
            // 关掉activity
            supportFinishAfterTransition()
        }
        // 关掉activity
        supportFinishAfterTransition()
    }
}
