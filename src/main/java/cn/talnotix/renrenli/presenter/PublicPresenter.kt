/*
 * Each loader sends one fixed numeric ApiRequest and passes the loader and optional callback
 * straight through to the inherited request call. Only loadShareGoodsText adds an argument, giving
 * the id to ApiRequest as its second value.
 */
package cn.talnotix.renrenli.presenter

import unnamed.ApiRequest
import unnamed.Event

class PublicPresenter : AppPresenter() {
    fun loadShareGoodsText(
        id: Long,
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(4, id), loader, function)

    fun loadBankDic(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(1), loader, function)

    fun loadZoneCodes(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(2), loader, function)

    fun loadInfoMessage(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(6), loader, function)
}
