package so.rework.app.data.repository

import so.rework.app.data.LocalStore

/**
 * The user's preferences, kept as text in the store.
 */
class PreferenceRepository(private val store: LocalStore) {
    val organizeByThread: Boolean get() = get("organizeByThread")?.toBoolean() ?: true
    val useWebChat: Boolean get() = get("useWebChat")?.toBoolean() ?: false

    fun getDashboardFilters(): String = get("dashboardFilters") ?: ""

    fun setDashboardFilters(filters: String) = set("dashboardFilters", filters)

    fun get(key: String): String? = store.read().preferences[key]

    fun set(key: String, value: String) {
        store.update { it.copy(preferences = it.preferences + (key to value)) }
    }
}
