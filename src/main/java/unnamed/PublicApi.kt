/*
 * Retrofit declarations for Public endpoints, some taking no parameters and others taking params
 * as query entries.
 */
package unnamed

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface PublicApi {

    @GET("Public/bankdic")
    fun getBankDic(): HttpCall<String>

    /**
     * Retrofit puts id into the {id} path segment, so 42 yields Public/ShareGoodsText/42.
     */
    @GET("Public/ShareGoodsText/{id}")
    fun getShareGoodsText(@Path("id") id: Long): HttpCall<String>

    @GET("Public/TrackInfo")
    fun getTrackInfo(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("Public/zonecode")
    fun getZoneCode(): HttpCall<String>

    @GET("Public/ShareGoodsPics")
    fun getShareGoodsPics(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @GET("Public/InfoMessage")
    fun getInfoMessage(): HttpCall<String>
}
