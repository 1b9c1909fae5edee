/*
 * Read-only logistics tracking list that fills a TitleSubtitleAdapter from the logistics LiveData
 * of the activity-scoped OrderPresenter, so it shows whatever was set on that shared presenter.
 * Each change goes to TracInfoObserver, which adds the tracking states or a single placeholder
 * entry.
 */
package cn.talnotix.renrenli.trade

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.LogisticsInfo
import cn.talnotix.renrenli.entities.LogisticsState
import cn.talnotix.renrenli.presenter.OrderPresenter

import kotlinx.android.synthetic.main.fragment_recyclerview_swiperefresh_layout.*

class OrderTracFragment : AppFragment( ) {

  override fun getLayoutId( ) = R.layout.fragment_recyclerview_swiperefresh_layout

  override fun initData ( savedInstanceState : Bundle? ) {

    appActivity?.initToolbar( "物流详情" )

    // Pull-to-refresh is switched off; the list changes only when the observed data changes.
    swipeLayout.isEnabled = false

    val adapter = TitleSubtitleAdapter( )

    with ( recyclerview ) {

      layoutManager = LinearLayoutManager( this@OrderTracFragment.context )

      setAdapter( adapter )

    }

    // appActivity!! throws if it is null; the observer is tied to this fragment's lifecycle.
    appActivity!! .let { ViewModelProviders.of( it ).get( OrderPresenter::class.java ) } .logistics.observe( LifecycleOwner { lifecycle }, TracInfoObserver ( adapter ) )

  }

  private class TracInfoObserver( private val adapter: TitleSubtitleAdapter ) : Observer< LogisticsInfo > {

    override fun onChanged ( trac : LogisticsInfo? ) {

      val states = trac?.states

      // A null info, null states or an empty list all yield one placeholder entry.
      if ( states == null || states.isEmpty( ) ) {

        val info = LogisticsState( ).apply {

          setContext( "暂无信息" )

        }

        adapter.addItem( info )

      } else {

        adapter.addItems( states )

      }

    }
  }

}
