package cn.talnotix.renrenli.presenter

import unnamed.ApiRequest
import unnamed.Event

/**
 * Each loader sends a fixed request number with no parameters. Only loadMainCarousel and loadVersionInfo
 * make callers pass the callback explicitly; the others default it to null.
 */
class ConfigPresenter : AppPresenter() {
    fun loadMainCarousel(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)?
    ) = request(ApiRequest(75), loader, function)

    fun loadGameArea(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(78), loader, function)

    fun loadGoldenCoinArea(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(79), loader, function)

    fun loadAppSummary(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(80), loader, function)

    fun loadVersionInfo(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)?
    ) = request(ApiRequest(81), loader, function)

    fun loadExchangeCarousel(
        loader: (Event) -> Unit,
        function: ((Int, Int, String) -> Unit)? = null
    ) = request(ApiRequest(82), loader, function)
}
