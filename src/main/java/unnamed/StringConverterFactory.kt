package unnamed

import okhttp3.ResponseBody
import java.lang.reflect.Type

object StringConverterFactory : Converter.Factory() {

    /**
     * Returns the string converter for every type and ignores type and annotations.
     */
    override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *> {
        return StringResponseConverter
    }
}
