/*
 * Holds the search state of the dashboard and of the mail pane.
 */
package so.rework.app.ui.model

import so.rework.app.ui.model.email.AdvancedSearchOptions

sealed class SearchState {
    /**
     * queryChangedTime defaults to zero when not given.
     */
    data class DashboardSearchState(
        val isActive: Boolean,
        val focused: Boolean,
        val query: String?,
        val queryChangedTime: Long = 0,
    ) : SearchState()

    /**
     * A fresh mail search is inactive, with empty options.
     */
    data class MailSearchState(
        val activate: Boolean = false,
        val searchOption: AdvancedSearchOptions = AdvancedSearchOptions(),
    ) : SearchState()
}
