/*
 * Keeps a pane's recent searches from the repository in two flows: the newest as recentSearch, and
 * the rest as keyword suggestions. Both are reloaded at construction and after every addition.
 * submitRecentSearch re-emits the newest search on submittedSearch.
 */
package so.rework.app.ui.screens.base

import com.ninefolders.hd3.domain.model.SuggestionItem
import com.ninefolders.hd3.domain.model.search.SearchKeyword
import com.ninefolders.hd3.domain.model.search.SearchSyntaxType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.data.repository.SearchRecentSuggestionRepository

/**
 * A pane's recent searches: the latest one (recentSearch) and the earlier ones as suggestions.
 */
interface RecentSearchComponent {
    val recentSearch: StateFlow<String?>

    val recentSuggestions: StateFlow<List<SuggestionItem>>

    /** Each recent search that submitRecentSearch runs again. */
    val submittedSearch: SharedFlow<String>

    suspend fun addRecentSearch(query: String)

    /** Runs the latest recent search again. */
    suspend fun submitRecentSearch()
}

class RecentSearchComponentImpl(
    private val recentSearchRepository: SearchRecentSuggestionRepository,
) : RecentSearchComponent {
    override val recentSearch = MutableStateFlow<String?>(null)
    override val recentSuggestions = MutableStateFlow<List<SuggestionItem>>(emptyList())
    /**
     * With one slot of extra buffer, an emit to a collector that is still busy does not suspend.
     * With no collectors, the value is dropped.
     */
    override val submittedSearch = MutableSharedFlow<String>(extraBufferCapacity = 1)

    init {
        // The repository is read synchronously on the thread that builds this object.
        load()
    }

    override suspend fun addRecentSearch(query: String) {
        recentSearchRepository.addRecentSearch(query)
        load()
    }

    override suspend fun submitRecentSearch() {
        // When there is no recent search, nothing is emitted.
        recentSearch.value?.let { submittedSearch.emit(it) }
    }

    private fun load() {
        val list = recentSearchRepository.getRecentSearches()
        recentSearch.value = list.firstOrNull()
        // Example: searches ["a", "b", "c"] give recentSearch "a" and suggestions b and c, each a
        // keyword whose text and value are the same string. An empty list gives null and no
        // suggestions.
        recentSuggestions.value = list.drop(1).map { SuggestionItem(SearchSyntaxType.Keyword, SearchKeyword(it, it)) }
    }
}
