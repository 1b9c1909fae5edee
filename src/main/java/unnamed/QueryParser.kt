/*
 * Turns the query part of a url into an insertion-ordered map from names to values.
 */
package unnamed

/**
 * Reads the query of a url into a map.
 */
object QueryParser {

    /**
     * The text after the first '?' is split at '&' into name=value pairs, each split at its first
     * '=': "https://a/#/pay?cash=9.5&list=1,2" gives {cash=9.5, list=1,2}. A name without '='
     * maps to "", a later pair replaces an earlier one of the same name, and a url without '?'
     * gives an empty map. Values are kept as written (no decoding).
     */
    fun parse(url: String): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        // Empty pieces are dropped, so "a=1&&b=2" gives two entries and a url ending in "?" gives
        // none. Anything after "#" stays in place, so "?a=1#x" maps a to "1#x".
        url.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.forEach {
            // Only the first '=' splits, so "k=a=b" maps k to "a=b".
            map[it.substringBefore('=')] = it.substringAfter('=', "")
        }
        return map
    }
}
