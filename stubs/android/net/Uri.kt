// Stand-in for Android's android.net.Uri: parses a URI string and builds one with query parameters.
package android.net

import java.net.URLDecoder

class Uri private constructor(private val base: String, private val query: String?, private val fragment: String?) {
    fun buildUpon(): Builder = Builder(base, query, fragment)

    /** The first value of query parameter [key], decoded, or null. */
    fun getQueryParameter(key: String): String? = query?.split('&')
        ?.map { it.split('=', limit = 2) }
        ?.firstOrNull { decode(it[0]) == key }
        ?.let { decode(it.getOrElse(1) { "" }) }

    override fun toString(): String = base + (query?.let { "?$it" } ?: "") + (fragment?.let { "#$it" } ?: "")

    class Builder internal constructor(private val base: String, private var query: String?, private val fragment: String?) {
        fun appendQueryParameter(key: String, value: String?): Builder = apply {
            val pair = encode(key) + "=" + encode(value ?: "")
            query = if (query.isNullOrEmpty()) pair else "$query&$pair"
        }

        fun build(): Uri = Uri(base, query, fragment)
    }

    companion object {
        fun parse(uriString: String): Uri {
            val fragment = uriString.substringAfter('#', "").takeIf { '#' in uriString }
            val rest = uriString.substringBefore('#')
            return Uri(rest.substringBefore('?'), rest.substringAfter('?', "").takeIf { '?' in rest }, fragment)
        }

        /** Percent-encodes all but letters, digits and `_-!.~'()*`, as Android's Uri.encode does. */
        private fun encode(s: String): String = buildString {
            for (b in s.toByteArray(Charsets.UTF_8)) {
                val c = b.toInt().toChar()
                if (b >= 0 && (c.isLetterOrDigit() || c in "_-!.~'()*")) append(c) else append("%%%02X".format(b.toInt() and 0xFF))
            }
        }

        /**
         * A '+' in the query decodes to '+' here, while Android's getQueryParameter gives a space
         * for it.
         */
        private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)
    }
}
