package so.rework.app.ui.model

import android.net.Uri

/**
 * Where an AI page loads from.
 */
interface DevTool {
    fun buildUrl(query: String): String
}

/**
 * The product's AI agent page, asked the query when there is one.
 */
data object ProductAgent : DevTool {
    override fun buildUrl(query: String): String {
        val builder = Uri.parse("resources://ai-agent").buildUpon()
        // An empty query gives the bare page URL; Uri encodes a given query into the parameter.
        if (query.isNotEmpty()) builder.appendQueryParameter("query", query)
        return builder.build().toString()
    }
}
