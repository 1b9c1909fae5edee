/*
 * Retrofit GET to WeChat's OAuth token endpoint, with query parameters passed as a map.
 */
package cn.talnotix.renrenli.wxapi

import retrofit2.http.GET
import retrofit2.http.QueryMap
import unnamed.HttpCall

interface WeChatTokenApi {

    @GET(value = "sns/oauth2/access_token")
    fun getAccessToken(@QueryMap params: Map<String, String>): HttpCall<String>

}
