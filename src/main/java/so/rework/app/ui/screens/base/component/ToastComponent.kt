/*
 * Carries toast bar state to the window through a shared flow that replays its last value. A
 * collector that subscribes late therefore still gets the current toast, or the null that cleared
 * it. Toast actions are handled only when the snackbar reports that its button was pressed, and
 * the settings actions open the settings window for the default account.
 */
package so.rework.app.ui.screens.base.component

import androidx.compose.material3.SnackbarResult
import com.ninefolders.hd3.domain.model.ClearToastType
import com.ninefolders.hd3.domain.model.ToastActionType
import com.ninefolders.hd3.domain.model.ToastBarState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.windows.AppRouter
import so.rework.app.ui.windows.SettingsWindowArg

/**
 * The toast bar of the main window, shared by its panes; null is no toast.
 */
interface ToastComponent {
    val toastBarState: SharedFlow<ToastBarState?>

    suspend fun updateToastBarState(state: ToastBarState)

    suspend fun dismissToastBar(type: ClearToastType)

    /**
     * The user pressed the toast's button (or it timed out): runs its action when performed.
     */
    suspend fun onToastAction(type: ToastActionType, action: ToastActionType?, result: SnackbarResult)
}

class DefaultToastComponent(
    private val appRouter: AppRouter,
    private val serviceLocator: ServiceLocator,
) : ToastComponent {
    private val _toastBarState = MutableSharedFlow<ToastBarState?>(replay = 1)
    override val toastBarState: SharedFlow<ToastBarState?> = _toastBarState

    override suspend fun updateToastBarState(state: ToastBarState) {
        _toastBarState.emit(state)
    }

    override suspend fun dismissToastBar(type: ClearToastType) {
        // The clear type is not consulted; every dismissal clears whatever toast is shown.
        _toastBarState.emit(null)
    }

    override suspend fun onToastAction(type: ToastActionType, action: ToastActionType?, result: SnackbarResult) {
        // A timed-out or dismissed snackbar does nothing.
        if (result != SnackbarResult.ActionPerformed) return
        // The explicit action wins over the toast's type. Example: type Undo with action
        // JunkSetting opens the settings window on JunkSetting.
        when (action ?: type) {
            ToastActionType.ArchiveSetting, ToastActionType.JunkSetting -> {
                // With no default account, the settings window is opened with a null account id.
                val accountId = serviceLocator.accountRepository.getDefaultAccount()?.id
                appRouter.showSettings(SettingsWindowArg(accountId, action ?: type))
            }
            // Undo has no handling here.
            ToastActionType.Undo -> Unit
        }
    }
}
