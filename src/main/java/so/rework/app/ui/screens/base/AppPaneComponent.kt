/*
 * Defines the pane contract and the abstract base that panes build on. The interface gives no-op
 * defaults for menu actions and activation. The base class delegates toast, dialog and progress
 * behaviour to the components it is given, creating fresh dialog and progress components when none
 * are passed. The toast component has no default, so panes share whichever one the caller
 * supplies.
 */
package so.rework.app.ui.screens.base

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.virtual.Account
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.MenuAction
import so.rework.app.ui.screens.base.component.DefaultProgressBehaviorComponent
import so.rework.app.ui.screens.base.component.DefaultUserActionDialogComponent
import so.rework.app.ui.screens.base.component.ProgressBehaviorComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent
import so.rework.app.ui.windows.AppRouter

/**
 * A pane of the main window.
 */
interface AppPaneComponent {
    /**
     * Returns whether the pane handled the menu action.
     */
    fun onMenuAction(action: MenuAction): Boolean = false

    /**
     * Called when the pane becomes active; the default does nothing.
     */
    fun onActivated() {}
}

/**
 * The base of the panes: dialogs, progress and toasts, the account the pane shows.
 */
abstract class DefaultAppPaneComponent(
    componentContext: ComponentContext,
    appRouter: AppRouter,
    val appPane: AppPane,
    toastComponent: ToastComponent,
    dialogComponent: UserActionDialogComponent = DefaultUserActionDialogComponent(),
    progressComponent: ProgressBehaviorComponent = DefaultProgressBehaviorComponent(),
) : BaseComponent(componentContext), AppPaneComponent, ToastComponent by toastComponent,
    UserActionDialogComponent by dialogComponent, ProgressBehaviorComponent by progressComponent {
    /**
     * The default is a flow holding null that nothing here updates; subclasses override it to
     * expose their account.
     */
    open val currentAccount: StateFlow<Account?> = MutableStateFlow(null)
}
