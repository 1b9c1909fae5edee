package cn.talnotix.renrenli.parser

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

object JsonMapper {
    val mapper = ObjectMapper().apply {
        registerModule(KotlinModule())
    }

    /**
     * Throws if the source is malformed or does not match cls; callers must cast the result.
     */
    fun parse(source: String, cls: Class<*>): Any {
        val parser = JsonFactory().createParser(source)
        return mapper.readValue(parser, cls)
    }

    fun parseList(source: String, cls: Class<*>): List<Any> {
        val parser = JsonFactory().createParser(source)
        // Each call builds a fresh JsonFactory; the element type comes from cls, so items are
        // typed only at runtime.
        return mapper.readValue(
            parser,
            mapper.typeFactory
                .constructCollectionType(List::class.java, cls)
        )
    }
}
