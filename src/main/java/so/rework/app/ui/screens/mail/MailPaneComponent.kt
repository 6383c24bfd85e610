package so.rework.app.ui.screens.mail

import com.arkivanov.decompose.Child
import com.badoo.reaktive.subject.behavior.BehaviorSubject
import com.ninefolders.hd3.domain.manager.SyncError
import com.ninefolders.hd3.domain.model.ReadingPane
import com.teamdev.jxbrowser.browser.Browser
import java.awt.event.KeyEvent
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.components.BrowserViewWrapper
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.model.ViewMode
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.agent.AiAgentWebViewComponent
import so.rework.app.ui.screens.agent.PaneHandler
import so.rework.app.ui.screens.base.AppPaneComponent
import so.rework.app.ui.screens.base.RecentSearchComponent
import so.rework.app.ui.screens.base.component.ProgressBehaviorComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent
import so.rework.app.ui.screens.mail.detail.threads.ThreadDetailComponent
import so.rework.app.ui.screens.mail.list.DefaultMailListComponent.ScrollMoveState
import so.rework.app.ui.screens.mail.list.MailListComponent

/**
 * The mail pane: the search bar above the mail list, with the thread view of the conversation
 * chosen beside it.
 */
interface MailPaneComponent : AppPaneComponent, UserActionDialogComponent, ProgressBehaviorComponent {
    val children: StateFlow<MailPaneChildren>
    val browser: Browser?
    val browserView: BrowserViewWrapper?
    val searchState: StateFlow<SearchState.MailSearchState>
    val recentSearchComponent: RecentSearchComponent
    val viewMode: StateFlow<ViewMode>
    /**
     * The view shows the quick agent toggle only while this is true and the agent state is ready.
     */
    val useQuickAgent: StateFlow<Boolean>
    val useOfficeOracle: StateFlow<Boolean>
    val syncError: StateFlow<SyncError?>
    /**
     * The view reads the current value of this when it composes. With NoSplit, the list is hidden
     * while a conversation is open.
     */
    val readingPane: BehaviorSubject<ReadingPane>

    /** What the quick agent asks of the pane. */
    val paneHandler: PaneHandler

    /** Asks the list to take the keyboard focus. */
    val listViewFocus: SharedFlow<Unit>

    suspend fun onSearchMessage(advanced: AdvancedSearchOptions?, saveRecent: Boolean)

    suspend fun updateSearchState(state: SearchState.MailSearchState)

    suspend fun cancelSearch()

    fun onSearchFocusChanged(focused: Boolean)

    /** Opens the AI agent pane asking queryStr. */
    suspend fun goToOracle(queryStr: String)

    fun toggleViewMode()

    suspend fun invalidateList()

    suspend fun showOutbox(accountId: Long)
}

/**
 * The pane's children: the list, the thread detail of the chosen conversation, the quick agent.
 */
data class MailPaneChildren(
    val listChild: Child.Created<*, MailListComponent>? = null,
    val detailsChild: Child.Created<*, ThreadDetailComponent>? = null,
    val agentState: AgentState = AgentState(),
    val agentChild: Child.Created<*, AiAgentWebViewComponent>? = null,
)

/** The quick agent is ready once the pane has loaded its folder. */
data class AgentState(val isReady: Boolean = false)

/**
 * A keyboard shortcut of the mail pane (its AWT key code) and the list move it makes.
 */
enum class Shortcut(val keyCode: Int, val scrollMove: ScrollMoveState) {
    /**
     * Matching uses only the key code, so a J or K pressed with a modifier still counts as
     * NextItem or PreviousItem.
     */
    Top(KeyEvent.VK_HOME, ScrollMoveState.ScrollToTop),
    Bottom(KeyEvent.VK_END, ScrollMoveState.ScrollToBottom),
    NextItem(KeyEvent.VK_J, ScrollMoveState.ScrollToNextItem),
    PreviousItem(KeyEvent.VK_K, ScrollMoveState.ScrollToPreviousItem),
    NextPage(KeyEvent.VK_PAGE_DOWN, ScrollMoveState.ScrollToNextPage),
    PreviousPage(KeyEvent.VK_PAGE_UP, ScrollMoveState.ScrollToPreviousPage);

    companion object {
        /**
         * Null for a key with no shortcut. The six key codes differ, so the first match is the
         * only one.
         */
        fun of(keyCode: Int): Shortcut? = entries.firstOrNull { it.keyCode == keyCode }
    }
}
