/*
 * Turns a JSON array into a list of Sort using JsonMapper's shared mapper and an explicit
 * collection type.
 */
package cn.talnotix.renrenli.parser

import cn.talnotix.renrenli.entities.Sort

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * The raw ArrayList class serves as the handled type.
 */
class SortParser : StdDeserializer<List<Sort>>(ArrayList<Any>()::class.java) {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<Sort> {
        return JsonMapper.mapper.readValue<MutableList<Sort>>(
            p, JsonMapper.mapper.typeFactory.constructCollectionType(
                MutableList::class.java, Sort::class.java
            )
        )
    }

}
