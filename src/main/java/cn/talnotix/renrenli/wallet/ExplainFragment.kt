/*
 * Shows the fragment_explain layout and closes it when explainClose is tapped, by asking the
 * hosting activity to go back.
 */
package cn.talnotix.renrenli.wallet

import android.os.Bundle
import android.widget.FrameLayout

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment

import kotlinx.android.synthetic.main.fragment_explain.*

class ExplainFragment : AppFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_explain
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The root of this layout is expected to be a FrameLayout
        val root = view as FrameLayout

        explainClose.setOnClickListener {
            // appActivity is read through a safe call, so a tap when it is null does nothing.
            appActivity?.onBackPressed()
        }
    }

}
