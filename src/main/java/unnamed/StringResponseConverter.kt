/*
 * Reads the whole response body into a string, giving an empty string for a null body.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Converter

object StringResponseConverter : Converter<ResponseBody, String> {
    override fun convert(value: ResponseBody?): String {
        return value?.string() ?: ""
    }
}
