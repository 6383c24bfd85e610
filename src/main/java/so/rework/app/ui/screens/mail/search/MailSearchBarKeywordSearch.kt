/*
 * Runs a mail search from the typed keyword while search mode is active, rebuilding the search
 * options from the chips now in the bar. Contact, Sender and To chips become address lists, and
 * the trimmed query text becomes the new keyword.
 */
package so.rework.app.ui.screens.mail.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.search.SearchSyntaxType
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.screens.mail.MailPaneComponent

internal suspend fun mailSearchBarKeywordSearch(
    keyword: String,
    chipState: OxChipTextFieldState<SearchChip>,
    component: MailPaneComponent,
    searchState: State<SearchState.MailSearchState>,
    queryStr: MutableState<String>,
    selectedIndex: MutableState<Int>,
    recentSearchEvent: MutableState<Boolean>
) {
    if (searchState.value.activate) {
        if (queryStr.value.isNotEmpty()) {
            val prevKeyword = searchState.value.searchOption.keyword
            // The comparison uses the keyword argument, so a keyword equal to the one already
            // searched builds nothing and sends nothing.
            if (prevKeyword != keyword) {
                val searchOption = searchState.value.searchOption.let {
                    val folder = searchState.value.searchOption.folder
                    val contacts =
                        chipState.chips.filter { it.syntaxType == SearchSyntaxType.Contact }
                            .map { Address(it.text, it.data) }
                    val senders = chipState.chips.filter { it.syntaxType == SearchSyntaxType.Sender }
                        .map { Address(it.text, it.data) }
                    val to =
                        chipState.chips.filter { it.syntaxType == SearchSyntaxType.To }
                            .map { Address(it.text, it.data) }
                    // Only the first Subject chip counts, and its data rather than its display
                    // text becomes subjectOnly. With no Subject chip, subjectOnly is null.
                    val subject = chipState.chips.firstOrNull { it.syntaxType == SearchSyntaxType.Subject }
                    it.copy(
                        folder = folder,
                        from = contacts,
                        sender = senders,
                        to = to,
                        subjectOnly = subject?.data,
                        keyword = queryStr.value.trim(),
                    )
                }
                // When selectedIndex is zero or above, the new options are built but dropped. No
                // search runs and recentSearchEvent keeps its value.
                if (selectedIndex.value < 0) {
                    component.onSearchMessage(searchOption, false)
                    recentSearchEvent.value = false
                }
            }
        }
    }
}
