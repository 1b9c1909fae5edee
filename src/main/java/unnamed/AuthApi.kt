package unnamed

interface AuthApi {

    /**
     * Same path as UserApi.sendSms, so both build the same request.
     */
    @GET("AuthManager/SendSMS")
    fun sendSms(@QueryMap params: MutableMap<String, String>): HttpCall<String>
}
