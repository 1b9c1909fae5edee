/*
 * Retrofit declarations for two Game calls. One sends its params in the query string; the other
 * sends them as a form-encoded POST body.
 */
package unnamed

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface GameApi {

    @GET("Game/ApplyCouponPay")
    fun applyCouponPay(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    @FormUrlEncoded
    @POST("Game/Refresh")
    fun refresh(@FieldMap params: Map<String, String>): HttpCall<String>
}
