/*
 * Reads a JSON array into a list of AdBanner by handing the parser to JsonMapper's shared mapper
 * with a MutableList collection type.
 */
package cn.talnotix.renrenli.parser

import cn.talnotix.renrenli.entities.AdBanner

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * Raw ArrayList is the handled type; the element class is supplied below.
 */
class SortBannerParser : StdDeserializer<List<AdBanner>> (ArrayList<Any>()::class.java) {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<AdBanner> {
        return JsonMapper.mapper.readValue<MutableList<AdBanner>>(
            p, JsonMapper.mapper.typeFactory.constructCollectionType(
                MutableList::class.java, AdBanner::class.java
            )
        )
    }
}
