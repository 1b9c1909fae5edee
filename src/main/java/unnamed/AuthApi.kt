/*
 * Retrofit declaration of the SMS-sending call, which passes its params as URL query entries.
 */
package unnamed

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface AuthApi {

    @GET("AuthManager/SendSMS")
    fun sendSms(@QueryMap params: MutableMap<String, String>): HttpCall<String>
}
