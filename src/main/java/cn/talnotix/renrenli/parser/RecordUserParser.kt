/*
 * Deserializes the JSON array at the current token into a list of RecordUser through JsonMapper's
 * shared mapper and an explicit collection type.
 */
package cn.talnotix.renrenli.parser

import cn.talnotix.renrenli.entities.RecordUser

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * StdDeserializer gets the raw ArrayList class as its handled type.
 */
class RecordUserParser : StdDeserializer<List<RecordUser>>(ArrayList<Any>()::class.java) {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<RecordUser> {
        return JsonMapper.mapper.readValue<MutableList<RecordUser>>(
            p, JsonMapper.mapper.typeFactory.constructCollectionType(
                MutableList::class.java, RecordUser::class.java
            )
        )
    }
}
