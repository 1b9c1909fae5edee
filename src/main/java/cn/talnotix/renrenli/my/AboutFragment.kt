/*
 * Shows the app summary. initData sets the toolbar title, attaches ConfigPresenter to the context,
 * shows the loading indicator and asks for the summary. The callback hands the answer's data to
 * ImageLoader2, which puts it into the text view.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.widget.TextView
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.presenter.ConfigPresenter
import cn.talnotix.renrenli.R
import unnamed.ImageLoader2

class AboutFragment : AppFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_about
    }

    /**
     * The loading indicator is shown before the request, and the config callback fills the text
     * view.
     */
    override fun initData(bundle: Bundle?) {
        // appActivity is nullable, so the title is set only when an activity is present.
        val activity = appActivity
        if (activity !=null) activity.initToolbarRes(R.string.title_about)
        val mConfigPresenter = ViewModelProviders.of(this).get(ConfigPresenter::class.java)
        // The presenter gets the context before its request is made.
        mConfigPresenter.attach(this@AboutFragment.context)
        this@AboutFragment.showLoading()
        mConfigPresenter.loadAppSummary({
            // The view can be gone by the time the callback runs, so the lookup is null-safe.
            ImageLoader2.from(it.getData()).into(view?.findViewById<TextView>(R.id.text))
        })
    }
}
