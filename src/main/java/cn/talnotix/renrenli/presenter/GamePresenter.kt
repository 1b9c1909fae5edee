/*
 * Sends request 74 with the token as its only parameter, passing the loader and callback straight
 * through.
 */
package cn.talnotix.renrenli.presenter

import unnamed.ApiRequest
import unnamed.Event

class GamePresenter : AppPresenter() {
    fun refreshGame(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)?
    ) = request(ApiRequest(74).withParams("token" to token), loader, function)

}
