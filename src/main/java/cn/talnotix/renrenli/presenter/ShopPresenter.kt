/*
 * Wraps the shop's server calls. Each call builds an ApiRequest from a numeric request id and
 * string parameters, and passes it with success and error callbacks to the inherited request
 * method. Two LiveData fields hold state: loadGoodsDetail fills goods and banners. buyGoods,
 * addToCart, the two favourite toggles and share all read goods.value, so a detail must be loaded
 * before they can send anything. When goods is empty, most of them dispatch an Event with id -1
 * instead, while share simply returns.
 */
package cn.talnotix.renrenli.presenter

import android.arch.lifecycle.MutableLiveData
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.AdBanner
import cn.talnotix.renrenli.entities.GoodsDetail
import cn.talnotix.renrenli.parser.JsonMapper
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiRequest
import unnamed.Event
import unnamed.EventDispatcher

class ShopPresenter:AppPresenter() {
    fun loadMainRecommend(loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?) {
        // The first page is always page 1 with 100 items; later pages come from loadHotRecommend with
        // 30 items each.
        request(request = ApiRequest(requestId = 49).withParams(Pair("page","1"), Pair("pagesize","100")),
                action = loader, errorHandler = error)
    }

    /**
     * Only loadGoodsDetail assigns the current goods detail. Every method that acts on one product
     * reads it from here.
     */
    val goods = MutableLiveData<GoodsDetail>()
    /**
     * Each banner carries only a picId, built from the ids that arrive with the goods detail
     * response.
     */
    val banners = MutableLiveData<List<AdBanner>>()

    /**
     * The page number is sent as a string with a fixed page size of 30, so page 2 asks for items
     * 31 to 60.
     */
    fun loadHotRecommend(page:Int,loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?) {
        request(request = ApiRequest(requestId = 51).withParams(Pair("page",page.toString()), Pair("pagesize","30")),
                action = loader, errorHandler = error)
    }

    /**
     * The error handler defaults to null, so callers may leave it out.
     */
    fun loadGoodsTypes(loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)? = null){
        request(request = ApiRequest(requestId = 52), action = loader, errorHandler = error)
    }

    fun loadSimpleGoodsTypes(loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?){
        request(request = ApiRequest(requestId = 56), action = loader, errorHandler = error)
    }

    fun buyGoods(count:Int,loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?){
        // With no detail loaded, no request is sent and loader is never called. A dispatch with
        // event id -1 and a success state is made in its place.
        if(null==goods.value){
            EventDispatcher.dispatch(-1,Event(-1,"", Event.getSuccessState()))
        }else{
            request(request = ApiRequest(requestId = 62).withParams(Pair("goods_id",goods.value!!.id.toString()),
                            Pair("goods_count",count.toString()), Pair("token",token)),
                    action = loader, errorHandler = error)
        }
    }

    fun favouriteShop(loader: (Boolean) -> Unit, error: ((Int, Int, String) -> Unit)? = null){
        val g=goods.value
        if(null==g){
            EventDispatcher.dispatch(-1,Event(-1,"", Event.getSuccessState()))
        }else {
            // This branch runs when the shop is already marked favourite. On success it clears the
            // flag on g and reports false to loader.
            if (g.isShopFav()) {
                request(request = ApiRequest(requestId = 13).withParams(Pair("shop_id", g.shopId.toString()), Pair("token", token)),
                        action = {
                            g.setShopFav(false)
                            loader(false)
                        },
                        errorHandler = error)
            } else {
                // The local flag changes only after the server succeeds, so a failed request
                // leaves isShopFav as it was.
                request(request = ApiRequest(requestId = 11).withParams(Pair("shop_id", g.shopId.toString()), Pair("token", token)),
                        action = {
                    g.setShopFav(true)
                    loader(true)
                      },
                        errorHandler = error)
            }
        }
    }


    fun favouriteGoods(loader: (Boolean) -> Unit, error: ((Int, Int, String) -> Unit)? = null){
        val g=goods.value
        if(null==g){
            EventDispatcher.dispatch(-1,Event(-1,"", Event.getSuccessState()))
        }else {
            // The goods flag toggles the same way as the shop flag, keyed by the goods id instead
            // of the shop id.
            if (g.isGoodsFav()) {
                request(request = ApiRequest(requestId = 14).withParams(Pair("goods_id", g.id.toString()), Pair("token", token)),
                        action = {
                    g.setGoodsFav(false)
                    loader(false)
                },
                        errorHandler = error)
            } else {
                request(request = ApiRequest(requestId = 12).withParams(Pair("goods_id", g.id.toString()), Pair("token", token)),
                        action = {
                    // re-read the current goods, it may have changed meanwhile
                    goods.value?.setGoodsFav(true)
                    loader(true)
                },
                        errorHandler = error)
            }
        }
    }

    /**
     * These parameter names are capitalised, unlike those in loadHotRecommend, and the page size
     * is fixed at 30.
     */
    fun searchGoods(keyword:String,page:Int,loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?){
        request(request = ApiRequest(requestId = 54).withParams(Pair("KeyWord",keyword), Pair("Page",page.toString()),
        Pair("PageSize","30")),
                action = loader, errorHandler = error)
    }

    /**
     * With no detail loaded this returns without calling loader or error. Otherwise it chains two
     * requests: request 57 for this goods id, then on its success request 5, which returns the
     * picture ids.
     */
    fun share(appActivity: AppActivity, loader: (Array<String>)->Unit, error: ((Int, Int, String) -> Unit)?){
        val good:GoodsDetail= goods.value?: return
        request(request = ApiRequest(requestId = 57,
                compId = good.id),
                action ={
                    request(request = ApiRequest(requestId = 5).withParams(Pair("goods_id",good.id.toString())),
                            action ={
                                val pictureIds=it.getDataArray()
                                if(pictureIds==null){
                                    // A response without a data array still calls loader, with an
                                    // empty array.
                                    loader(arrayOf())
                                }else{
                                    val pictureUrls:ArrayList<String> = arrayListOf()
                                    // Each picture id becomes one URL in the same order, so ids
                                    // [7, 9] give a two-element array.
                                    for(i in 0 until pictureIds.length()){
                                        pictureUrls.add(AppUtils.getPictureUrl(pictureIds.getLong(i)))
                                    }
                                    loader(pictureUrls.toTypedArray())
                                }
                            },
                            errorHandler = {i,resId,jMsg->
                                loader(arrayOf())
                            }
                            )

                        }
                ,errorHandler = error)

    }

    fun addToCart(count:Int,loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?){
      if(null==goods.value){
          EventDispatcher.dispatch(-1,Event(-1,"", Event.getSuccessState()))
      }else{
          request(request = ApiRequest(requestId = 59).withParams(Pair("goods_id",goods.value!!.id.toString()),
                          Pair("goods_count",count.toString()), Pair("token",token)),
                  action = loader, errorHandler = error)
      }
    }

    fun loadSortedGoods(sort:Int,page:Int,asc:Boolean = true,loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?, pageSize:Int=10){
        /*
        Order Field：按什么排序
        Page：第N页
        Page Size：每页返回多少数据
        Is Asc：是否升序
         */
        val orderField=when(sort){
            // A sort of 0 picks order_weight and 1 picks sell_count. Any other value, such as 2 or
            // -1, falls through to return_money_discount.
            0->"order_weight"
            1->"sell_count"
            else->"return_money_discount"
        }
        // The raw sort value also goes into the request's type field, next to the mapped
        // OrderField.
        request(request = ApiRequest(requestId = 55,
                type = sort).withParams(Pair("OrderField",orderField),
                        Pair("Page",page.toString()),
                        Pair("PageSize",pageSize.toString()),
                        Pair("IsAsc",(if(asc) "true" else "false"))),
                action = loader,
                errorHandler = error
                )
    }

    /** Loads the goods detail into [goods] and its banner picture ids into [banners]. */
    fun loadGoodsDetail(id:Long,error: ((Int, Int, String) -> Unit)?){
        // The goods id travels as compId rather than as a parameter, and only the token is added
        // to the parameters.
        request(request = ApiRequest(requestId = 48, compId = id).withParams(Pair("token",token)),
                action = {
                    var goodsDetails: List<GoodsDetail>?=null
                    try {
                        // Only the data field of the raw content is parsed as a list. Any
                        // exception while parsing leaves an empty list, so neither LiveData is
                        // updated.
                        val goodsJson=JSONObject(it.content).getString("data")
                        goodsDetails= JsonMapper.parseList(goodsJson,GoodsDetail::class.java)
                    }catch(e:Exception){
                        e.printStackTrace()
                        goodsDetails= emptyList()
                    }
                    error?.invoke(-1,-1,"")
                    if(goodsDetails!=null&&goodsDetails.isNotEmpty()){
                        // Only the first element of the list is used, and it replaces the current
                        // goods.
                        goods.value = goodsDetails[0]
                        // The banner ids come from the event's additional data, not from the
                        // parsed detail.
                        val bannerPicIds: JSONArray?=it.getAdditionalData<JSONArray>()
                        if(bannerPicIds==null||bannerPicIds.length()==0){
                            // When there are no banner ids, error gets a message saying there are
                            // no carousel images, and banners keeps its previous value.
                            error?.invoke(-1,-1,"无轮播图")
                        }else{
                            val adBanners=ArrayList<AdBanner>()
                            for(i in 0 until bannerPicIds.length()){
                                val id=bannerPicIds.getLong(i)
                                val ad=AdBanner()
                                ad.picId=id
                                adBanners.add(ad)
                            }
                            // The whole list is replaced at once, so observers see one update per
                            // detail load.
                            banners.value = adBanners
                        }
                    }
                },
                errorHandler = error)
    }

    /**
     * The type id is sent as the GoodsType parameter, with the same fixed page size of 30 as the
     * search.
     */
    fun loadGoodsByType(typeId:Long,page:Int,loader: (Event)->Unit, error: ((Int, Int, String) -> Unit)?){
        request(request = ApiRequest(requestId = 53).withParams(Pair("GoodsType",typeId.toString()), Pair("Page",page.toString()),
                        Pair("PageSize","30")),
                action = loader, errorHandler = error)
    }
}
