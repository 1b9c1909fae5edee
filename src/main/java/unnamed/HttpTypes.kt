/*
 * Renames Retrofit's Call, Callback and Response, so values pass between these names and
 * Retrofit's own without conversion.
 */
package unnamed

/**
 * The names under which the request layer uses Retrofit's own types.
 */
typealias HttpCall<T> = retrofit2.Call<T>
typealias HttpCallback<T> = retrofit2.Callback<T>
typealias HttpResponse<T> = retrofit2.Response<T>
