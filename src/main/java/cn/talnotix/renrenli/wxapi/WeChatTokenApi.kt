package cn.talnotix.renrenli.wxapi

import unnamed.GetRequest
import unnamed.HttpCall
import unnamed.vq

interface WeChatTokenApi {

    @GetRequest(value = "sns/oauth2/access_token")
    fun getAccessToken(@vq any: Map<String, String>): HttpCall<String>

}
