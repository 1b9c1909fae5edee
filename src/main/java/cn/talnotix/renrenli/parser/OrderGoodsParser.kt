/*
 * Turns the JSON array at the parser's position into a list of OrderGoods, using JsonMapper's
 * shared mapper and an explicit MutableList collection type.
 */
package cn.talnotix.renrenli.parser

import cn.talnotix.renrenli.entities.OrderGoods

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * The handled type given to StdDeserializer is the raw ArrayList class.
 */
class OrderGoodsParser : StdDeserializer<List<OrderGoods>>(ArrayList<Any>()::class.java) {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<OrderGoods> {
        return JsonMapper.mapper.readValue<MutableList<OrderGoods>>(
            p, JsonMapper.mapper.typeFactory.constructCollectionType(
                MutableList::class.java, OrderGoods::class.java
            )
        )
    }

}
