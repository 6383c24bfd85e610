/*
 * Holds the progress dialog state in a single flow that starts at None. updateProgressState sets
 * any state, and suspendCanceled returns it to None.
 */
package so.rework.app.ui.screens.base.component

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.ProgressDialogState

/**
 * Shows and hides the progress dialog.
 */
interface ProgressBehaviorComponent {
    val progressState: StateFlow<ProgressDialogState>

    suspend fun updateProgressState(state: ProgressDialogState)

    /**
     * Hides the progress dialog.
     */
    suspend fun suspendCanceled()
}

class DefaultProgressBehaviorComponent : ProgressBehaviorComponent {
    private val _progressState = MutableStateFlow<ProgressDialogState>(ProgressDialogState.None)
    override val progressState: StateFlow<ProgressDialogState> = _progressState

    override suspend fun updateProgressState(state: ProgressDialogState) {
        // Although suspend, this only assigns the flow and returns at once.
        _progressState.value = state
    }

    override suspend fun suspendCanceled() {
        _progressState.value = ProgressDialogState.None
    }
}
