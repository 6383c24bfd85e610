/*
 * Copies the advanced options' keyword into the query text, leaving that text unchanged when the
 * keyword is null, then starts a search with those options.
 */
package so.rework.app.ui.screens.mail.search

import androidx.compose.runtime.MutableState
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.mail.MailPaneComponent

internal suspend fun mailSearchBarSearchWithKeyword(
    advanced: AdvancedSearchOptions,
    component: MailPaneComponent,
    queryStr: MutableState<String>
) {
    advanced.keyword?.let { keyword ->
        queryStr.value = keyword
    }
    component.onSearchMessage(advanced, true)
}
