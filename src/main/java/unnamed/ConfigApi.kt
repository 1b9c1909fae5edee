/*
 * Retrofit declarations for GET calls that take no parameters and fetch configuration content from
 * ConfigManager paths. Each call yields an HttpCall typed as String.
 */
package unnamed

import retrofit2.http.GET

interface ConfigApi {

    /**
     * Relative paths resolve against the base URL of whatever Retrofit instance builds this
     * interface.
     */
    @GET("ConfigManager/MainCarousel")
    fun getMainCarousel(): HttpCall<String>

    @GET("ConfigManager/EvevtCarousel")
    fun getEventCarousel(): HttpCall<String>

    @GET("ConfigManager/GoodsCarousel")
    fun getGoodsCarousel(): HttpCall<String>

    @GET("ConfigManager/ExchangeCarousel")
    fun getExchangeCarousel(): HttpCall<String>

    @GET("ConfigManager/GameArea")
    fun getGameArea(): HttpCall<String>

    @GET("ConfigManager/GoldenCoinArea")
    fun getGoldenCoinArea(): HttpCall<String>

    @GET("ConfigManager/AndroidVersionInfo")
    fun getAndroidVersionInfo(): HttpCall<String>

    @GET("ConfigManager/AppSummary")
    fun getAppSummary(): HttpCall<String>
}
