/*
 * Retrofit declarations for UserManager calls covering accounts, login, addresses, bank cards,
 * favourites and records, plus one AuthManager SMS call. Calls come in two shapes. A GET with
 * QueryMap puts each map entry into the URL query string, while FormUrlEncoded with POST and
 * FieldMap sends the entries as a form body instead. Query calls take MutableMap and form calls
 * take read-only Map, though Retrofit only reads the entries in both cases. Every call yields an
 * HttpCall typed as String, so callers get the raw body text.
 */
package unnamed

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Paths are relative and resolve against the base URL of the Retrofit instance that builds this
 * interface. Changing one path string retargets only that call, and sendSms uses the same path as
 * AuthApi.sendSms.
 */
interface UserApi {

    /**
     * FormUrlEncoded is required alongside FieldMap. Retrofit rejects a FieldMap parameter on a
     * method that lacks it when it first parses the method.
     */
    @FormUrlEncoded
    @POST("UserManager/UserXMoneyRecord")
    fun getUserXMoneyRecord(@FieldMap params: Map<String, String>): HttpCall<String>

    /**
     * Same form shape as the X record call above; only the RMoney path differs.
     */
    @FormUrlEncoded
    @POST("UserManager/UserRMoneyRecord")
    fun getUserRMoneyRecord(@FieldMap params: Map<String, String>): HttpCall<String>

    /**
     * Form POST like the other money record calls, differing only by path.
     */
    @FormUrlEncoded
    @POST("UserManager/UserYMoneyRecord")
    fun getUserYMoneyRecord(@FieldMap params: Map<String, String>): HttpCall<String>

    /**
     * The referrals list also posts its params as form fields, so they stay out of the URL query
     * string and out of request-line logs.
     */
    @FormUrlEncoded
    @POST("UserManager/GetUserReferralsList")
    fun getUserReferralsList(@FieldMap params: Map<String, String>): HttpCall<String>

    //获取用户提现申请记录
    @GET("UserManager/UserMoneyRecord")
    fun getUserMoneyRecord(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //提交提现申请
    @GET("UserManager/MakeCashApply")
    fun makeCashApply(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //获取用户提现列表
    @GET("UserManager/CashApplyList")
    fun getCashApplyList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //绑定用户OpenId
    @GET("UserManager/BindOpenId")
    fun bindOpenId(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //通过用户的 OpenId 获取相关token信息
    @GET("UserManager/ApplyTokenViaOpenId")
    fun applyTokenViaOpenId(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /**
     * 用户推荐次数获取
     */
    @FormUrlEncoded
    @POST("UserManager/UserRecommandCount")
    fun getUserRecommendCount(@FieldMap params: Map<String, String>): HttpCall<String>

    /**
     * 近7月的推荐用户数目/本月其他所有用户数目
     */
    @FormUrlEncoded
    @POST("UserManager/MonthRecommandUserData")
    fun getMonthRecommendUserData(@FieldMap params: Map<String, String>): HttpCall<String>

    /**
     * 近7月的推荐订单数目/本月其他所有用户订单数目
     */
    @FormUrlEncoded
    @POST("UserManager/MonthRecommandOrderData")
    fun getMonthRecommendOrderData(@FieldMap params: Map<String, String>): HttpCall<String>

    /**
     * 近7月的推荐返还R币数目/本月其他所有用户返还R币数目
     */
    @FormUrlEncoded
    @POST("UserManager/MonthRecommandMoneyData")
    fun getMonthRecommendMoneyData(@FieldMap params: Map<String, String>): HttpCall<String>

    //业务员资格认证
    @GET("UserManager/Identify")
    fun identify(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //发送短信验证码
    @GET("AuthManager/SendSMS")
    fun sendSms(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //验证码登录
    @GET("UserManager/LoginWithSMS")
    fun loginWithSms(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //注册
    @GET("UserManager/ResgistWithSMS")
    fun registerWithSms(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //使用token登录
    @GET("UserManager/ApplyToken")
    fun applyToken(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //注销
    @GET("UserManager/Logout")
    fun logout(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //添加关注
    //添加关注店铺
    @FormUrlEncoded
    @POST("UserManager/AddFavouriteShop")
    fun addFavouriteShop(@FieldMap params: Map<String, String>): HttpCall<String>

    //添加关注商品
    @FormUrlEncoded
    @POST("UserManager/AddFavouriteGoods")
    fun addFavouriteGoods(@FieldMap params: Map<String, String>): HttpCall<String>

    //取消关注
    //取消关注店铺
    @GET("UserManager/RemoveFavouriteShop")
    fun removeFavouriteShop(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //取消关注商品
    @GET("UserManager/RemoveFavouriteGoods")
    fun removeFavouriteGoods(@QueryMap params: MutableMap<String, String>): HttpCall<String>


    //获取用户收货信息列表
    @GET("UserManager/ReceiveList")
    fun getReceiveList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /**
     * Adds a receive address through query entries. The default-setting variant below is a
     * separate route rather than a flag inside params.
     */
    @GET("UserManager/AddReceiveInfo")
    fun addReceiveInfo(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /**
     * Shares the query-map shape of addReceiveInfo; the two calls differ only by path.
     */
    @GET("UserManager/AddReceiveInfoAsDefault")
    fun addReceiveInfoAsDefault(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //删除用户收货信息
    @GET("UserManager/RemoveReceiveInfo")
    fun removeReceiveInfo(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //选定用户默认地址
    @GET("UserManager/SetDefaultReceiveInfo")
    fun setDefaultReceiveInfo(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //获取用户默认地址
    @GET("UserManager/DefaultReceive")
    fun getDefaultReceive(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //验证码登录(注册)
    @GET("UserManager/LoginOrRegistWithSMS")
    fun loginOrRegisterWithSms(@QueryMap params: MutableMap<String, String>): HttpCall<String>


    //用户 银行卡 绑定
    @GET("UserManager/AddBankCard")
    fun addBankCard(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //移除银行卡信息
    @GET("UserManager/RemoveBankCard")
    fun removeBankCard(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //银行卡 列表
    @GET("UserManager/BankCardList")
    fun getBankCardList(@QueryMap params: MutableMap<String, String>): HttpCall<String>


    //获取用户基本信息
    @GET("UserManager/UserInfo")
    fun getUserInfo(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //设置用户基本信息
    @GET("UserManager/SetUserInfo")
    fun setUserInfo(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /**
     * Unlike setUserInfo above, this call posts its entries as form fields in the request body, so
     * the values are not placed in the URL.
     */
    @FormUrlEncoded
    @POST("UserManager/SetUserHeadPic")
    fun setUserHeadPic(@FieldMap params: Map<String, String>): HttpCall<String>

    //获取关注的商品列表
    @GET("UserManager/FavouriteGoodsList")
    fun getFavouriteGoodsList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    //获取关注的店铺列表
    @GET("UserManager/FavouriteShopList")
    fun getFavouriteShopList(@QueryMap params: MutableMap<String, String>): HttpCall<String>

    /*
    * 获取用户账户信息
    * */
    @FormUrlEncoded
    @POST("UserManager/UserAccountInfo")
    fun getUserAccountInfo(@FieldMap params: Map<String, String>): HttpCall<String>

    /*
    *  获取用户所有收益记录
    * */

    @FormUrlEncoded
    @POST("UserManager/UserIncomeRecord")
    fun getUserIncomeRecord(@FieldMap params: Map<String, String>): HttpCall<String>

    // 获取平台转出、返还记录

    @FormUrlEncoded
    @POST("UserManager/PlatToReturnRecord")
    fun getPlatToReturnRecord(@FieldMap params: Map<String, String>): HttpCall<String>
}
