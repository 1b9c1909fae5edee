/*
 * Loads an order and its logistics tracking into two LiveData fields that views can observe. Each
 * loader checks its field first, and if a value is already held it dispatches a success event with
 * id -1 instead of requesting. Failures reach the optional callback as (0, 0, message).
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.MutableLiveData

import cn.talnotix.renrenli.entities.LogisticsInfo
import cn.talnotix.renrenli.entities.Order
import cn.talnotix.renrenli.parser.JsonMapper

import org.json.JSONObject

import unnamed.ApiRequest
import unnamed.Event
import unnamed.EventDispatcher

class OrderPresenter : AppPresenter() {
    val logistics = MutableLiveData<LogisticsInfo>()
    val order = MutableLiveData<Order>()

    fun loadOrder(id: Long, function: ((Int, Int, String) -> Unit)?) {
        // An already loaded order is not requested again
        if (order.value != null) {
            EventDispatcher.dispatch(-1, Event(-1, "", Event.getSuccessState()))
        } else request(ApiRequest(63).withParams("order_id" to id.toString(), "token" to token), {
            // The response's "data" field is parsed again as an Order, and a failure in either
            // step yields null.
            val orderResult = try {
                val json = JSONObject(it.content).getString("data")
                JsonMapper.parse(json, Order::class.java)
            } catch (e: Exception) {
                null
            }

            // On failure order.value stays unset, so a later call requests again.
            if (orderResult == null) function?.let { it(0, 0, "") }
            else {
                order.value = orderResult
            }
        }, function)
    }

    fun loadLogistics(name: String, number: String, function: ((Int, Int, String) -> Unit)?) {
        // Only when both are empty is the request skipped; one empty field still sends it.
        if ("" == name && "" == number) function?.let { it(0, 0, "没有物流信息") }
        else if (logistics.value != null) {
            // Dispatches success with id -1 and no request when logistics.value is already non-null.
            EventDispatcher.dispatch(-1, Event(-1, "", Event.getSuccessState()))
        } else request(ApiRequest(3).withParams("TrackCom" to name, "TrackNum" to number), {
            val logisticsInfo = try {
                // The whole response content is parsed here, not a "data" field.
                JsonMapper.parse(it.content, LogisticsInfo::class.java)
            } catch (e: Exception) {
                function?.let { it(0, 0, "物流信息更新失败") }
                null
            }

            if (logisticsInfo != null) {
                logistics.value = logisticsInfo
            } else function?.let { it(0, 0, "物流信息更新失败") }
        }, function)
    }
}
