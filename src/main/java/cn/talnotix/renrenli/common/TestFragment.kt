/*
 * Puts a vertical list driven by NumberItem into the content RecyclerView, then after three
 * seconds sets the container's mState to ContainerLayout.refreshState.
 */
package cn.talnotix.renrenli.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.views.ContainerLayout

class TestFragment : AppFragment() {


    override fun getLayoutId(): Int = R.layout.test_layout

    override fun initData(extra: Bundle?) {
        view!!.findViewById<RecyclerView>(R.id.content).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.content).adapter = NumberItem()
        // The delay is 3000 ms. The view!! inside the runnable throws if the fragment has no view
        // when it runs.
        view?.postDelayed(Runnable {
            view!!.findViewById<ContainerLayout>(R.id.container).mState = ContainerLayout.refreshState
        }, 3000)
    }
}
