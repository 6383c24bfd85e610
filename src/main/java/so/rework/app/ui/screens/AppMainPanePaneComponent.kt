/*
 * Declares what the main window's pane area exposes to its UI. State flows cover the dock items,
 * unread counts, the account and sync errors, and Decompose values hold the pane stack and the
 * error dialog slot. Calls switch panes or open a given outbox, event, chat or query. Each pane
 * configuration in the stack maps to one AppPane, and the calendar configuration can carry an
 * event to show first.
 */
package so.rework.app.ui.screens

import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import com.ninefolders.hd3.domain.entity.ChatItemEntity
import com.ninefolders.hd3.domain.manager.SyncError
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.virtual.Account
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.data.manager.ErrorsManager
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.MenuAction
import so.rework.app.ui.screens.base.AppPaneComponent
import so.rework.app.ui.screens.base.DockItem
import so.rework.app.ui.screens.base.ErrorDialogComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.notices.DefaultNoticeComponent

/**
 * The main window's area: the dock, the pane stack, badges, the account and errors.
 */
interface AppMainPanePaneComponent : ToastComponent {
    val noticeComponent: DefaultNoticeComponent
    val dockItems: StateFlow<List<DockItem>>
    val mailUnreadCount: StateFlow<Int>
    val chatUnreadCount: StateFlow<Int>
    val account: StateFlow<Account?>
    val errorsManager: ErrorsManager
    val showError: StateFlow<Boolean>
    val notifyError: StateFlow<List<SyncError>>
    /**
     * The stack's configurations are AppPaneView values, so each pushed pane carries its AppPane.
     */
    val panelSlot: Value<ChildStack<AppPaneView, AppPaneComponent>>
    val errorDialogSlot: Value<ChildSlot<*, ErrorDialogComponent>>

    /**
     * Returns a Boolean, so the caller learns the outcome for the menu action.
     */
    fun onMenuAction(action: MenuAction): Boolean
    fun showPane(appPane: AppPane)
    fun onActivated()
    fun toggleViewMode()
    /**
     * These show calls suspend, so callers need a coroutine.
     */
    suspend fun showOutbox(accountId: Long)
    suspend fun showEvent(argument: EventId)
    suspend fun showChat(argument: ChatItemEntity)
    suspend fun showOfficeOracle(queryStr: String)
    fun onShowErrorOk()
    fun onShowSettings()
    fun onShowErrorDialog()
}

/**
 * The configuration of a pane in the stack.
 */
sealed class AppPaneView(val appPane: AppPane) {
    data object MailPane : AppPaneView(AppPane.MailPane)
    data object ContactPane : AppPaneView(AppPane.ContactsPane)
    data object ChatPane : AppPaneView(AppPane.ChatPane)
    /**
     * Unlike the other panes, this configuration holds a nullable event id, so two calendar
     * configurations with different ids are not equal.
     */
    data class CalendarPane(val firstEventId: EventId?) : AppPaneView(AppPane.CalendarPane)
    data object DashboardPane : AppPaneView(AppPane.DashboardPane)
    data object AiAgentPane : AppPaneView(AppPane.AiAgentPane)
}
