/*
 * Retrofit declarations for ShopManager reads. Type lists take no parameters, single goods take an
 * id in the path, and filtered lists carry their criteria in the query string.
 */
package unnamed

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ShopApi {

    @GET("ShopManager/GoodsTypeList")
    fun getGoodsTypeList(): HttpCall<String>

    @GET("ShopManager/GoodsShareInfo/{id}")
    fun getGoodsShareInfo(@Path("id") id: Long): HttpCall<String>

    /**
     * Combines both forms: id fills the {id} path segment while params become query entries, as in
     * GoodsDetail/7?key=value.
     */
    @GET("ShopManager/GoodsDetail/{id}")
    fun getGoodsDetail(@Path("id") id: Long, @QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("ShopManager/HotRecommend")
    fun getHotRecommend(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("ShopManager/SimpleGoodsTypeList")
    fun getSimpleGoodsTypeList(): HttpCall<String>

    @GET("ShopManager/MainRecommend")
    fun getMainRecommend(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("ShopManager/GoodsList")
    fun getGoodsList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("ShopManager/GoodsListByType")
    fun getGoodsListByType(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /**
     * Retrofit URL-encodes query map keys and values, so keywords with spaces or non-ASCII text
     * can be passed unchanged.
     */
    @GET("ShopManager/GoodsListByKeyWord")
    fun getGoodsListByKeyword(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("ShopManager/ExChangeAreaGoodsList")
    fun getExchangeAreaGoodsList(@QueryMap params: MutableMap<String, String>): HttpCall<String>
}
