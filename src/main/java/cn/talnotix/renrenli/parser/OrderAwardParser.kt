/*
 * Deserializes a JSON array of OrderAward objects by passing the incoming parser to JsonMapper's
 * shared mapper with an explicit collection type.
 */
package cn.talnotix.renrenli.parser

import cn.talnotix.renrenli.entities.OrderAward

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * The raw ArrayList class is the handled type, since generic class literals do not exist in
 * Kotlin.
 */
class OrderAwardParser : StdDeserializer<List<OrderAward>>(ArrayList<Any>()::class.java) {
    override fun deserialize(parser: JsonParser?, ctxt: DeserializationContext?): List<OrderAward> {
        return JsonMapper.mapper.readValue<MutableList<OrderAward>>(
            parser, JsonMapper.mapper.typeFactory.constructCollectionType(
                MutableList::class.java, OrderAward::class.java
            )
        )
    }
}
