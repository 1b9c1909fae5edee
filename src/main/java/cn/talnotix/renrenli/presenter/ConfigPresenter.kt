package cn.talnotix.renrenli.presenter

import unnamed.ApiRequest
import unnamed.Event

/**
 * Each loader sends a fixed request number with no parameters. Only loadConfig75 and loadConfig81
 * make callers pass the callback explicitly; the others default it to null.
 */
class ConfigPresenter : AppPresenter() {
    fun loadConfig75(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)?
    ) = request(ApiRequest(75), loader, function)

    fun loadConfig78(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(78), loader, function)

    fun loadConfig79(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(79), loader, function)

    fun loadConfig80(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(80), loader, function)

    fun loadConfig81(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)?
    ) = request(ApiRequest(81), loader, function)

    fun loadConfig82(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(82), loader, function)
}
