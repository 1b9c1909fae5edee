/*
 * Keeps one shared Jackson ObjectMapper with the Kotlin module registered, and wraps it to read a
 * JSON string as either one object or a list of objects of a given class.
 */
package cn.talnotix.renrenli.parser

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

object JsonMapper {
    val mapper = ObjectMapper().apply {
        registerModule(KotlinModule())
    }

    /**
     * Throws if the source is malformed or does not match cls.
     */
    fun <T> parse(source: String, cls: Class<T>): T {
        val parser = JsonFactory().createParser(source)
        return mapper.readValue(parser, cls)
    }

    /**
     * The List<cls> collection type keeps the element class that erasure would lose, and the call
     * throws like parse on malformed or mismatched input.
     */
    fun <T> parseList(source: String, cls: Class<T>): List<T> {
        val parser = JsonFactory().createParser(source)
        return mapper.readValue(
            parser,
            mapper.typeFactory
                .constructCollectionType(List::class.java, cls)
        )
    }
}
