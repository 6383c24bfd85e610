/*
 * Declares what a pane's search bar may ask of it, with T as the pane's search state type and null
 * meaning no state yet. Previous, next and find-text focus have empty defaults, so panes without
 * in-page find need not implement them.
 */
package so.rework.app.ui.screens.base

import com.ninefolders.hd3.domain.model.virtual.NavigationFolder
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.email.AdvancedSearchOptions

/**
 * A pane's search: its state, and what the search bar asks of it.
 */
interface SearchComponent<T> {
    val searchState: StateFlow<T?>

    suspend fun onSearchKeyword(keyword: String)

    suspend fun onSearchMessage(advancedSearchOptions: AdvancedSearchOptions?, saveRecent: Boolean)

    suspend fun changeSearchFolder(folder: NavigationFolder, userSelected: Boolean)

    suspend fun onSearchActivate(activate: Boolean)

    suspend fun onSearchFocusChanged(focused: Boolean)

    suspend fun updateSearchState(state: T)

    suspend fun onSearchPrevious() {}

    suspend fun onSearchNext() {}

    fun focusFindText() {}
}
