/*
 * Rebuilds the mail search bar from a set of advanced search options and then runs the search.
 * Existing chips are dropped first, then each To, Sender or Subject syntax item becomes a chip
 * holding its display text and data. The options' keyword fills the free-text query, or empties it
 * when null, before the component is asked to search.
 */
package so.rework.app.ui.screens.mail.search

import androidx.compose.runtime.MutableState
import com.ninefolders.hd3.domain.model.search.SearchSyntaxType
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.mail.MailPaneComponent

internal suspend fun mailSearchBarApplyAdvanced(
    chipState: OxChipTextFieldState<SearchChip>,
    advanced: AdvancedSearchOptions,
    component: MailPaneComponent,
    queryStr: MutableState<String>
) {
    chipState.chips = emptyList()
    val items = advanced.toSearchSyntaxItems()
    for (representItem in items) {
        // Syntax items of any other type add no chip, though they stay in the options passed to
        // the search.
        when (val type = representItem.type) {
            SearchSyntaxType.To,
            SearchSyntaxType.Sender,
            SearchSyntaxType.Subject -> {
                chipState.addChip(
                    SearchChip(representItem.keyword.display, representItem.keyword.data, type)
                )
            }

            else -> {}
        }
    }
    queryStr.value = advanced.keyword ?: ""
    component.onSearchMessage(advanced, true)
}
