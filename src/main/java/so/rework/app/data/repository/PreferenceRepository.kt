/*
 * Keeps string preferences in the store and parses booleans, falling back to a default when a key
 * is missing.
 */
package so.rework.app.data.repository

import com.ninefolders.hd3.domain.model.AiExtractionConfig
import so.rework.app.data.LocalStore

/**
 * The user's preferences, kept as text in the store.
 */
class PreferenceRepository(private val store: LocalStore) {
    /**
     * toBoolean is true only for "true" in any case, so other stored text reads as false rather
     * than the default.
     */
    val organizeByThread: Boolean get() = get("organizeByThread")?.toBoolean() ?: true
    val useWebChat: Boolean get() = get("useWebChat")?.toBoolean() ?: false
    val useThreadViewInDashboard: Boolean get() = get("useThreadViewInDashboard")?.toBoolean() ?: true

    fun getAiExtractionConfig() = AiExtractionConfig(
        get("aiExtraction")?.toBoolean() ?: true,
        get("aiExtractionInfo")?.toBoolean() ?: true,
        get("aiExtractionTracking")?.toBoolean() ?: true,
    )

    /**
     * Empty when no filters have been saved.
     */
    fun getDashboardFilters(): String = get("dashboardFilters") ?: ""

    fun setDashboardFilters(filters: String) = set("dashboardFilters", filters)

    fun get(key: String): String? = store.read().preferences[key]

    /**
     * Adding the pair replaces any earlier value of that key, and each call rewrites the whole
     * store file.
     */
    fun set(key: String, value: String) {
        store.update { it.copy(preferences = it.preferences + (key to value)) }
    }
}
