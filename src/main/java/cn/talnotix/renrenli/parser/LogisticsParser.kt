/*
 * Jackson deserializer that hands the parser at its current position to the shared JsonMapper
 * mapper, reading a JSON array into a list of LogisticsState.
 */
package cn.talnotix.renrenli.parser

import cn.talnotix.renrenli.entities.LogisticsState

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * The raw ArrayList class is the handled type because a List<LogisticsState> class literal cannot
 * be written.
 */
class LogisticsParser : StdDeserializer<List<LogisticsState>>(ArrayList<Any>()::class.java) {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): List<LogisticsState> {
        return JsonMapper.mapper.readValue<MutableList<LogisticsState>>(
            p, JsonMapper.mapper.typeFactory.constructCollectionType(
                MutableList::class.java, LogisticsState::class.java
            )
        )
    }

}
