/*
 * Chooses the dashboard page URL: Dev returns its fixed url and ignores categories, while Product
 * builds a resources URI. The use flag is true only for Dev.
 */
package so.rework.app.ui.screens.dashboard

import android.net.Uri

sealed interface DevTool {
    val use: Boolean
        get() = this is Dev

    fun buildUrl(categories: String?): String

    data class Dev(private val url: String) : DevTool {
        override fun buildUrl(categories: String?): String {
            return url
        }
    }

    data object Product : DevTool {
        override fun buildUrl(categories: String?): String {
            val uriBuilder = Uri.parse("resources://ai-dashboard").buildUpon()
            // Null or empty categories give the bare URI with no query string.
            if (!categories.isNullOrEmpty()) {
                uriBuilder.appendQueryParameter("categories", categories)
            }
            return uriBuilder.build().toString()
        }
    }
}
