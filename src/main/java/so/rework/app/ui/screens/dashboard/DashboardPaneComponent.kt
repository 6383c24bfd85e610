/*
 * Defines the dashboard pane's contract by combining pane, dialog, web-action and dashboard search
 * behavior, and adds the embedded web view's state as observable flows.
 */
package so.rework.app.ui.screens.dashboard

import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.search.FindResult
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.screens.base.AppPaneComponent
import so.rework.app.ui.screens.base.SearchComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent
import so.rework.app.ui.screens.base.component.WebActionComponent

interface DashboardPaneComponent : AppPaneComponent, UserActionDialogComponent, WebActionComponent, SearchComponent<SearchState.DashboardSearchState> {
    val webViewLoaded: StateFlow<Boolean>
    /**
     * Nullable, so observers must handle the state with no find result.
     */
    val findResult: StateFlow<FindResult?>

    /**
     * Both this and browser are nullable, so callers must handle their absence.
     */
    val webComponent: DashboardWebViewComponent?

    val browser: Browser?

    override suspend fun onSearchPrevious()
    override suspend fun onSearchNext()
    override fun focusFindText()
    fun showDevTools()
}
