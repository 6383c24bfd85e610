/*
 * Exposes the app-wide sync error list to the error dialog and hands dismissal back to the caller.
 */
package so.rework.app.ui.screens.base

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.manager.SyncError
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.windows.AppRouter

/**
 * The dialog that lists the sync errors.
 */
interface ErrorDialogComponent {
    val errors: StateFlow<List<SyncError>>

    fun onDismiss()
}

class DefaultErrorDialogComponent(
    componentContext: ComponentContext,
    private val appRouter: AppRouter,
    private val onDismiss: () -> Unit,
) : BaseComponent(componentContext), ErrorDialogComponent {
    /**
     * Shares the app state manager's flow, so the dialog updates as new errors are reported.
     */
    override val errors: StateFlow<List<SyncError>> = ServiceLocator.appStateManager.notifySyncError

    /**
     * Calls the lambda given to the constructor. Nothing here clears the error list.
     */
    override fun onDismiss() = onDismiss.invoke()
}
