package unnamed

/**
 * The names under which the request layer uses Retrofit's own types and annotations.
 */
typealias HttpCall<T> = retrofit2.Call<T>
typealias HttpCallback<T> = retrofit2.Callback<T>
typealias HttpResponse<T> = retrofit2.Response<T>

typealias GET = retrofit2.http.GET
typealias POST = retrofit2.http.POST
typealias FormUrlEncoded = retrofit2.http.FormUrlEncoded
typealias QueryMap = retrofit2.http.QueryMap
typealias FieldMap = retrofit2.http.FieldMap
typealias Path = retrofit2.http.Path
