/*
 * Switches the browser view's mouse events on or off from the current dialog and progress state;
 * each update call reads the state again and pushes the result to the browser.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.runtime.State

import so.rework.app.ui.components.BrowserViewWrapper
import so.rework.app.ui.model.DialogState
import so.rework.app.ui.model.DialogUserAction
import so.rework.app.ui.model.ProgressDialogState

class AiAgentPaneDialogMouseEvents(
    private val progressDialog: ProgressDialogState,
    private val browserView: BrowserViewWrapper,
    private val dialogState: State<DialogState<DialogUserAction>>
) {
    fun update() {
        val info = dialogState.value.info
        // A dialog named devtools keeps mouse input on; otherwise input is on only when no dialog
        // is shown and progress is not Loading.
        var enable = info?.dialogLifecycleName == "devtools"
        if (!enable) {
            enable = dialogState.value.info == null && progressDialog !is ProgressDialogState.Loading
        }
        browserView.enableMouseEvents(enable)
    }
}
