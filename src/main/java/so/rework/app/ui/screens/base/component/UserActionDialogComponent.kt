/*
 * Holds one dialog and one alert as flows for the view to draw. A dialog is answered through a
 * CompletableDeferred: showUserActionDialogAndWait publishes it and suspends, and onDialogAction
 * completes it. Only one caller waits at a time, because a new dialog resolves the previous one
 * with Cancel. Alerts only set and clear their flow and wait for nothing.
 */
package so.rework.app.ui.screens.base.component

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.AlertInfo
import so.rework.app.ui.model.DialogInfo
import so.rework.app.ui.model.DialogState
import so.rework.app.ui.model.DialogUserAction

/**
 * Shows dialogs that ask the user and alerts that only tell.
 */
interface UserActionDialogComponent {
    val dialogState: StateFlow<DialogState<DialogUserAction>>
    val alertState: StateFlow<AlertInfo?>

    /**
     * Shows the dialog and suspends until the user answers it through onDialogAction.
     */
    suspend fun showUserActionDialogAndWait(dialogInfo: DialogInfo): DialogUserAction

    suspend fun showAlert(alertInfo: AlertInfo)

    fun onDialogAction(action: DialogUserAction)

    fun onAlertDismiss()
}

class DefaultUserActionDialogComponent : UserActionDialogComponent {
    private val _dialogState = MutableStateFlow(DialogState<DialogUserAction>())
    override val dialogState: StateFlow<DialogState<DialogUserAction>> = _dialogState

    private val _alertState = MutableStateFlow<AlertInfo?>(null)
    override val alertState: StateFlow<AlertInfo?> = _alertState

    /**
     * The deferred of the caller currently waiting, or null when no dialog is waiting.
     */
    private var answer: CompletableDeferred<DialogUserAction>? = null

    override suspend fun showUserActionDialogAndWait(dialogInfo: DialogInfo): DialogUserAction {
        val deferred = CompletableDeferred<DialogUserAction>()
        // The earlier caller resumes with Cancel. Its finally block then finds answer replaced, so
        // it leaves the new dialog on screen.
        answer?.complete(DialogUserAction.Cancel)
        answer = deferred
        _dialogState.value = DialogState(dialogInfo)
        // The finally also runs if the waiting coroutine is cancelled, so a cancelled wait still
        // clears its dialog.
        return try {
            deferred.await()
        } finally {
            // Only the caller whose dialog is still current resets the state. Example: dialog A is
            // replaced by B; A's caller gets Cancel and leaves B showing.
            if (answer === deferred) {
                answer = null
                _dialogState.value = DialogState()
            }
        }
    }

    override suspend fun showAlert(alertInfo: AlertInfo) {
        _alertState.value = alertInfo
    }

    override fun onDialogAction(action: DialogUserAction) {
        // Ignored when no dialog waits. A second answer before the caller resumes is also ignored,
        // because complete on a completed deferred does nothing.
        answer?.complete(action)
    }

    override fun onAlertDismiss() {
        // Clears the alert; nothing waits on it.
        _alertState.value = null
    }
}
