/*
 * Reads a JSON array as a list of OrderInfo by giving the parser to JsonMapper's shared mapper
 * with a constructed collection type.
 */
package cn.talnotix.renrenli.parser

import cn.talnotix.renrenli.entities.OrderInfo

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * Element type is carried by the collection type, not the raw ArrayList class.
 */
class OrderRecordParser : StdDeserializer<List<OrderInfo>>(ArrayList<Any>()::class.java) {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<OrderInfo> {
        return JsonMapper.mapper.readValue<MutableList<OrderInfo>>(
            p, JsonMapper.mapper.typeFactory.constructCollectionType(
                MutableList::class.java, OrderInfo::class.java
            )
        )
    }
}
