/*
 * Resets the mail search bar by removing all chips and emptying the query text, then hands the
 * component a copy of the current search state whose search option has been cleared through
 * toClear.
 */
package so.rework.app.ui.screens.mail.search

import androidx.compose.runtime.MutableState
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.screens.mail.MailPaneComponent

internal suspend fun mailSearchBarClearSearch(
    chipState: OxChipTextFieldState<SearchChip>,
    component: MailPaneComponent,
    state: SearchState.MailSearchState,
    queryStr: MutableState<String>
) {
    chipState.chips = emptyList()
    queryStr.value = ""
    val newState = state.copy(
        searchOption = state.searchOption.toClear()
    )
    component.updateSearchState(newState)
}
