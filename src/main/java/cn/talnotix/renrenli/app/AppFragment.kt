/*
 * Base fragment that inflates getLayoutId in onCreateView, calls initData from onViewCreated, and
 * listens to EventDispatcher under key -1 between onAttach and onDetach. onEvent reacts to request
 * results. A login-expired state with no stored token unregisters every key -1 observer and opens
 * LoginFragment. Any other non-200 event shows a tip dialog once per event object across all
 * instances, which is tracked in a companion field. A loading overlay is added straight to the
 * activity's window manager and is removed on stop, on detach, on any event, and before a new one
 * is shown.
 */
package cn.talnotix.renrenli.app

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.AppConstants
import cn.talnotix.renrenli.common.StatusBarHelper
import cn.talnotix.renrenli.my.LoginFragment
import cn.talnotix.renrenli.presenter.SimpleUserPresenter
import unnamed.Event
import unnamed.EventDispatcher
import unnamed.EventObserver
import unnamed.TokenStore

open class AppFragment: Fragment(), EventObserver {

    private var loadingView: View? = null
    /**
     * The host is cast to AppActivity in onAttach, so attaching to any other activity type throws
     * a ClassCastException. The field is null outside attachment.
     */
    private var activity: AppActivity? = null
    val appActivity: AppActivity? get() = activity

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            activity = context as AppActivity
        }
        // Registered once while attached; onDetach removes this fragment only.
        EventDispatcher.addObserver(this, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply { StatusBarHelper.setStatusBarColor(this, Color.WHITE) }
        initData(savedInstanceState)
    }

    /**
     * The view is inflated without being attached, because the fragment manager adds it to the
     * container. Subclasses must override getLayoutId, since 0 is not a layout resource.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    open fun getLayoutId(): Int = 0

    open fun initData(savedInstanceState: Bundle?) {}

    override fun onDetach() {
        super.onDetach()
        // The overlay lives in the window manager rather than in the fragment's view, so it must
        // be removed explicitly here.
        dismissLoading()
        EventDispatcher.removeObserver(this, -1)
        activity = null
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns null without caching when the view hierarchy does not exist yet. A null result is
     * also looked up again on the next call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view: View? = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Cached views belong to the destroyed hierarchy. Without clearing, a recreated view would
     * return stale references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    /**
     * Any earlier overlay is removed first, so each fragment has at most one. The context must be
     * an AppActivity.
     */
    fun showLoading() {
        dismissLoading()
        val context = context as AppActivity
        val manager = context.windowManager
        val parameters = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION)
        parameters.width = WindowManager.LayoutParams.WRAP_CONTENT
        parameters.height = WindowManager.LayoutParams.WRAP_CONTENT
        parameters.format = PixelFormat.TRANSLUCENT
        parameters.dimAmount = 0.618f
        // FLAG_NOT_TOUCHABLE lets touches pass through the spinner, while FLAG_DIM_BEHIND with a
        // dim amount of 0.618 darkens the window underneath.
        parameters.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
        parameters.gravity = Gravity.CENTER
        loadingView = context.layoutInflater.inflate(R.layout.layout_common_loading, null)
        manager.addView(loadingView, parameters)
    }

    /**
     * Returns true only when an overlay was actually removed.
     */
    fun dismissLoading(): Boolean {
        return if (loadingView == null) {
            false
        } else {
            (context as AppActivity).windowManager.removeView(loadingView)
            loadingView = null
            true
        }
    }

    override fun onEvent(event: Event) {
        dismissLoading()
        // With this state and no stored token, observation stops and the login screen opens.
        // Otherwise the first fragment to hear a failure (the newest) shows its one tip dialog.
        if (AppConstants.LOGIN_EXPIRED_STATUS == event.parseState()) {
            if ("" == TokenStore.getToken(context)) {
                EventDispatcher.removeObservers(-1)
                activity?.startFragment(LoginFragment::class)
            }
        } else if (200 != event.httpCode && event !== tippedEvent) {
            tippedEvent = event
            showTipDialog(R.drawable.icon_warning, event.getMessage(), true)
        }
    }

    /**
     * This companion is shared by every AppFragment instance, so one event delivered to several
     * observing fragments produces a single dialog.
     */
    private companion object {
        var tippedEvent: Event? = null
    }

    /**
     * The only button finishes the host activity. With force true the dialog cannot be dismissed
     * by back or an outside touch, so leaving it always ends the activity.
     */
    fun showTipDialog(@DrawableRes icon: Int, content: String, force: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_common_tip, null)
        val drawable = view?.findViewById<ImageView>(R.id.tip_icon)
        val tipText = view?.findViewById<TextView>(R.id.tip_text)
        drawable?.setImageResource(icon)
        tipText?.text = content
        val builder = AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_unknown)
                .setView(view)
                .setCancelable(!force)
                .setPositiveButton(R.string.text_back) { _, _ ->
                    activity?.supportFinishAfterTransition()
                }
        builder.show()
    }

    /**
     * The default texts are resolved with getString when the method is called, so it must be
     * called while the fragment is attached. The negative button has no listener and only
     * dismisses the dialog.
     */
    fun showConfirmDialog(message: CharSequence, positive: CharSequence = getString(R.string.code_ok),
                          positiveListener: () -> Unit, title: CharSequence = getString(R.string.warm),
                          negative: CharSequence = getString(R.string.cancel)) {
        AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negative, null)
                .setPositiveButton(positive, ConfirmListener(positiveListener))
                .show()
    }

    fun showPhoneCodeDialog(listener: (code: String) -> Unit) {
        var phone = TokenStore.getPhone(context)
        // For example, a stored phone of 12345678901 is shown as 8901.
        if ("" != phone) {
            phone = phone.substring(phone.length - 4)
        }
        val view = LayoutInflater.from(context)?.inflate(R.layout.layout_common_code, null)
        val input = view?.findViewById<EditText>(R.id.phone_code)
        val getCode = view?.findViewById<TextView>(R.id.get_code)
        val quickInfo = view?.findViewById<TextView>(R.id.quick_info)
        quickInfo?.text = "系统将会发送一条验证码短信到当前用户(尾号为$phone)的手机上，请注意查收"
        // ViewModelProviders.of(this) scopes the presenter to this fragment, so repeated dialogs
        // reuse the same SimpleUserPresenter.
        val model = ViewModelProviders.of(this).get(SimpleUserPresenter::class.java)
        model.fetchUserInfo(appActivity!!)
        getCode?.setOnClickListener {
            // The full stored phone number is read again at tap time; the four-digit tail is only
            // for display.
            model.sendSmsCode(appActivity!!, getCode, TokenStore.getPhone(context))
        }
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_whatever)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(R.string.code_ok, PhoneCodeListener(input, listener))
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
