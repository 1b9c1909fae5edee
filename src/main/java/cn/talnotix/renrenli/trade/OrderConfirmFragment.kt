/*
 * Order confirmation screen that shows the delivery address, previews the orders passed in the
 * "orders" argument and submits them. initData wires it together: the address comes from the
 * activity-scoped AddressViewModel, or is fetched once when that model is empty. loadOrders fills
 * the list and enables the submit button. submitOrder attaches the chosen address to every
 * previewed order and opens PayFragment only after all the callbacks have returned.
 */
package cn.talnotix.renrenli.trade

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.Address
import cn.talnotix.renrenli.entities.PayRequest
import cn.talnotix.renrenli.extend.decimalStr
import cn.talnotix.renrenli.extend.showToast
import cn.talnotix.renrenli.my.AddressManagerFragment
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.TradePresenter
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.viewmodel.AddressViewModel

import kotlinx.android.synthetic.main.fagment_order_confirm.*

import org.json.JSONObject

import unnamed.Event

class OrderConfirmFragment : AppFragment( ) {

  override fun getLayoutId( ) = R.layout.fagment_order_confirm

  override fun initData ( savedInstanceState : Bundle? ) {

    appActivity?.initToolbarRes ( R.string.text_order_confirm )

    val orders = arguments.getString ( "orders", "" )

    // Both come from the activity's provider, so every fragment of the same activity gets these
    // same instances.
    val tradePresenter = ViewModelProviders.of( activity ).get ( TradePresenter::class.java )
    val addressModel    = ViewModelProviders.of( activity ).get ( AddressViewModel::class.java )

    tradePresenter.attach( context )

    // Called first so the placeholder text and the click listener are in place before any fetch
    // result arrives.
    showAddress( null )

    if ( addressModel.address.value == null ) {

      // Scoped to this fragment; only the address it yields is kept in the shared model.
      val userPresenter = ViewModelProviders.of( this ).get ( UserPresenter::class.java )

      userPresenter.attach( context )

      userPresenter.fetchAddresses( { event ->

        val addresses : List< Address > = try {

          // The list is read from the "data" key; a missing key or bad JSON falls to the empty
          // list, which leaves the placeholder showing.
          val source = JSONObject ( event.content ).getString( "data" )

          JsonMapper.parseList( source, Address::class.java )

        } catch ( e : Exception ) {

          e.printStackTrace( )

          emptyList( )

        }

        if ( addresses.isNotEmpty( ) ) {

          val firstAddress = addresses[ 0 ]

          // prefer the default address, otherwise the first one
          val finalAddress = addresses.firstOrNull {

            it.isDefault

          } ?: firstAddress

          showAddress( finalAddress )

          // Stored in the shared model so later runs of initData skip the fetch and submitOrder
          // finds an address.
          addressModel.address.value = finalAddress

        }

      } )

    } else {

      showAddress( addressModel.address.value )

    }

    orderSubmit?.setOnClickListener {

      submitOrder( addressModel, tradePresenter )

    }

    loadOrders( tradePresenter, orders )

  }

  fun showAddress( address : Address? ) {

    orderAddress?.setOnClickListener {

      // This is the fragment's own arguments bundle, not a copy, so the "choose" flag and the
      // "orders" string both go to AddressManagerFragment.
      val bundle = arguments

      with ( bundle ) {

        putBoolean( "choose", true )

      }

      appActivity ?.let {

        it.showFragment( AddressManagerFragment::class, bundle )

      }
    }

    if ( address == null ) {

      orderAddress?.setText( R.string.text_please_choose_address )

    } else {

      val mobile = address.mobile

      val spanText = SpannableStringBuilder( "${ address.name }\t\t$mobile\n" )

      val length = spanText.length

      // Both spans cover only the name and mobile line; the address appended afterwards lies
      // outside the exclusive range and stays plain.
      spanText.setSpan ( RelativeSizeSpan( 1.3f ), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )

      spanText.setSpan ( StyleSpan( Typeface.BOLD ), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )

      spanText.append ( address.address )

      orderAddress?.text = spanText

    }
  }

  fun loadOrders( tradePresenter : TradePresenter, orders : String ) {

    val orderPrevAdapter  = OrderGroupAdapter( )

    orderOrders?.layoutManager = LinearLayoutManager ( context )

    orderOrders?.setAdapter( orderPrevAdapter )

    showLoading( )

    tradePresenter.previewOrders(

      orders,

      {

        // Clearing first makes a repeated preview result replace the list instead of adding to it.
        orderPrevAdapter.clearItems( )
        orderPrevAdapter.addItems( it )

        // Submit is enabled here, after a successful preview.
        orderSubmit?.isEnabled = true

      },

      { _, _, message ->

        context?.showToast( message )

      }

    )

    // The total is redrawn whenever the presenter publishes a PayRequest; a null entity shows 0.0
    // formatted by decimalStr.
    tradePresenter.payRequestData.observe( LifecycleOwner { lifecycle }, Observer< PayRequest > { entity ->

      val spannableBuilder = SpannableStringBuilder( )

      spannableBuilder.append ( "合计：" )

      // Start of the amount, so only the number gets the alert colour and the label does not.
      val start = spannableBuilder.length

      spannableBuilder.append ( ( entity?.money ?: 0.0 ).decimalStr )

      spannableBuilder.setSpan(

        ForegroundColorSpan( ContextCompat.getColor( context, R.color.bootstrap_brand_alert ) ),

        start,

        spannableBuilder.length,

        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

      )

      orderAmount.text = spannableBuilder

    } )

  }

  fun submitOrder( address: AddressViewModel, tradePresenter: TradePresenter ) {

    if ( address.address.value == null ) {

      context?.showToast( "请先选择收货地址" )

    } else {

      /**
       *   订单确认信号量，只有当所有的订单确认完成后才能进入下一步，进入支付界面
       */
      var receiveSemaphore = 0

      // Each finished fillReceiveAddress call lowers the counter, and only the call that brings it
      // to zero opens PayFragment. With two orders the counter reaches 2, the first callback takes
      // it to 1 and the second to 0.
      val onOrderConfirmed : (Event) -> Unit = {

        dismissLoading( )

        receiveSemaphore -- ;

        if ( receiveSemaphore == 0 ) {

          appActivity?.let {

            it.showFragment ( PayFragment::class )

          }
        }
      }

      // The adapter is the OrderGroupAdapter set in loadOrders.
      val confirmReceiveOrders = ( orderOrders?.adapter as OrderGroupAdapter ).items

      // The list is empty when no preview has succeeded, and then nothing is sent.
      if ( confirmReceiveOrders.isEmpty( ) ) {

        context?.showToast( "订单信息无效" )

      } else {

        confirmReceiveOrders.forEach {

          showLoading( )

          // The !! holds because the null address case returned a toast above.
          tradePresenter.fillReceiveAddress ( it.id, address.address.value!!.addressId, onOrderConfirmed )

          receiveSemaphore ++

        }

      }

    }

  }

}
