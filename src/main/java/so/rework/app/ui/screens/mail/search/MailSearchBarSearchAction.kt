package so.rework.app.ui.screens.mail.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ninefolders.hd3.domain.model.SuggestionItem
import com.ninefolders.hd3.domain.model.virtual.NavigationFolder
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.model.email.AdvancedSearchOptions

// The search bar's view state, read and written through these so the search functions share it.

internal fun mailSearchBarViewSearchState(state: State<SearchState.MailSearchState>) = state.value

internal fun mailSearchBarViewQueryStr(queryStr: MutableState<String>) = queryStr.value

internal fun mailSearchBarViewSelectedIndex(selectedIndex: MutableState<Int>) = selectedIndex.value

internal fun setMailSearchBarViewQueryStr(queryStr: MutableState<String>, value: String) {
    queryStr.value = value
}

internal fun setMailSearchBarViewRecentSearchEvent(recentSearchEvent: MutableState<Boolean>, value: Boolean) {
    recentSearchEvent.value = value
}

/**
 * Runs a recent-search suggestion as a new search in folder: the chips shown are cleared and its
 * text is the keyword.
 */
internal fun OxChipTextFieldState<SearchChip>.searchAction(
    folder: NavigationFolder?,
    item: SuggestionItem,
    onSearch: (AdvancedSearchOptions) -> Unit,
) {
    chips = emptyList()
    onSearch(AdvancedSearchOptions(keyword = item.keyword.data, folder = folder))
}
