package so.rework.app.ui.screens.mail.search

import com.ninefolders.hd3.domain.model.SuggestionItem
import com.ninefolders.hd3.domain.model.virtual.NavigationFolder
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.email.AdvancedSearchOptions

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
    // The suggestion's data, not its display text, becomes the keyword; folder may be null.
    onSearch(AdvancedSearchOptions(keyword = item.keyword.data, folder = folder))
}
