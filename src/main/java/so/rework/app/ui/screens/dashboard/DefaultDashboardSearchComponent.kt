/*
 * Keeps the dashboard search state in one StateFlow and updates it on keyword, activation and
 * focus events. Each handler copies the current value, changes only its own fields and emits the
 * copy, so fields set by the other handlers carry over.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.model.virtual.NavigationFolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import so.rework.app.ui.model.SearchState.DashboardSearchState
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.base.SearchComponent

class DefaultDashboardSearchComponent : SearchComponent<DashboardSearchState> {

    private val _searchState = MutableStateFlow(DashboardSearchState(isActive = false, focused = false, query = null))

    override val searchState: StateFlow<DashboardSearchState> = _searchState.asStateFlow()

    override suspend fun onSearchKeyword(keyword: String) {
        // The new timestamp makes a repeated keyword emit a distinct value, since StateFlow skips
        // values equal to the current one, unless both land in the same millisecond.
        _searchState.emit(
            searchState.value.copy(
                query = keyword,
                queryChangedTime = System.currentTimeMillis()
            )
        )
    }

    override suspend fun onSearchMessage(advancedSearchOptions: AdvancedSearchOptions?, saveRecent: Boolean) {
        TODO("Not yet implemented")
    }

    override suspend fun changeSearchFolder(folder: NavigationFolder, userSelected: Boolean) {
    }

    override suspend fun onSearchActivate(activate: Boolean) {
        // Deactivating drops the query. Activating keeps it, but takeIf turns "" into null, so the
        // query ends up either null or non-empty.
        val query = if (activate) searchState.value.query else null
        val newValue = _searchState.value.copy(
            query = query.takeIf { !it.isNullOrEmpty() },
            isActive = activate
        )
        _searchState.emit(newValue)
    }

    override suspend fun onSearchFocusChanged(focused: Boolean) {
        val value = _searchState.value.copy(focused = focused)
        _searchState.emit(value)
    }

    /**
     * Replaces the whole state, isActive and focused included, without merging.
     */
    override suspend fun updateSearchState(state: DashboardSearchState) {
        _searchState.emit(state)
    }
}
