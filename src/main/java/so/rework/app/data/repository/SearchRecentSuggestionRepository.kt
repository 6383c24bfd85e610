package so.rework.app.data.repository

import so.rework.app.data.LocalStore

/**
 * The recent searches of one pane, kept in the store, newest first.
 */
class SearchRecentSuggestionRepository(private val store: LocalStore, private val pane: String) {
    /**
     * Empty when nothing has been stored for this pane yet.
     */
    fun getRecentSearches(): List<String> = store.read().recentSearches[pane].orEmpty()

    /** Puts query first, once, and keeps the newest ten. */
    fun addRecentSearch(query: String) {
        store.update { data ->
            val list = (listOf(query) + data.recentSearches[pane].orEmpty().minus(query)).take(10)
            // Only this pane's entry is replaced; other panes keep their lists.
            data.copy(recentSearches = data.recentSearches + (pane to list))
        }
    }
}
