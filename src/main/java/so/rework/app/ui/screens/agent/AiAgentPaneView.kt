/*
 * Lays out the AI agent pane from the component's state flows. Until the page has loaded and a
 * browser view exists, only a spinner shows. After that the page sits in a row beside either the
 * opened thread with its toolbar, or a message telling the state of the thread search.
 * LaunchedEffects keyed on the delayed-show flag, on whether a thread is open, and on dialog and
 * progress state drive focus and mouse handling. The context menu is drawn whenever the component
 * reports a selected web item, and dialogs are drawn in every state.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.ninefolders.hd3.domain.model.message.FindMessageStatus
import com.ninefolders.hd3.domain.model.virtual.ConversationItemId
import kotlinx.coroutines.launch
import so.rework.app.ui.components.PaneDialogs
import so.rework.app.ui.model.toolbar.EmailToolbarAction
import so.rework.app.ui.screens.mail.detail.threads.ThreadDetailView

/**
 * The AI agent pane: the agent page, beside it the thread the page opened (or the state of its
 * search), the page's context menu and the pane's dialogs.
 */
@Composable
fun AiAgentPaneView(component: AiAgentPaneComponent) {
    val loaded by component.webViewLoaded.collectAsState()
    // Kept as a State rather than a delegated value, because the focus helper is handed the State
    // object itself.
    val delayShow = component.delayShow.collectAsState()
    val status by component.findMessageStatus.collectAsState()
    val webItem by component.selectionWebItem.collectAsState()
    val dialogState = component.dialogState.collectAsState()
    val progress by component.progressState.collectAsState()
    // Starts from the slot's current value so the first frame already shows an open thread. The
    // subscription pushes later values, and awaitDispose cancels it when this view leaves
    // composition.
    val slot by produceState(component.threadDetailSlot.value) {
        val cancellation = component.threadDetailSlot.subscribe { value = it }
        awaitDispose { cancellation.cancel() }
    }
    val thread = slot.child?.instance
    val focus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    val browserView = component.browserView

    // onPreviewKeyEvent gives the pane's key handler each key before the browser and thread view
    // below it see it.
    Box(Modifier.fillMaxSize().onPreviewKeyEvent(AiAgentPaneKeyHandler(component))) {
        if (loaded && browserView != null) {
            Row(Modifier.fillMaxSize()) {
                // Both the page and the thread or status box take weight 1f, so when both show
                // they split the row evenly.
                AnimatedVisibility(delayShow.value, Modifier.weight(1f)) {
                    with(AiAgentPaneBrowserContent(focus, browserView)) { invoke() }
                }
                if (thread != null) {
                    Column(Modifier.weight(1f)) {
                        Row {
                            TextButton(onClick = component::onCloseThreadView) { Text("Close") }
                            val conversation = thread.conversation
                            // Example: a conversation with no latest email yields an item id whose
                            // conversation and message parts are both the conversation id.
                            val itemId = ConversationItemId(conversation.id, conversation.latestEmail?.id ?: conversation.id)
                            (component as? DefaultAiAgentPaneComponent)?.let { pane ->
                                EmailToolbarAction.entries.forEach { action ->
                                    TextButton(onClick = { pane.coroutineScope.launch { ThreadDetailToolbarActionHandler(pane)(action, itemId) } }) {
                                        // There is one button per EmailToolbarAction entry,
                                        // labelled with the enum name. The buttons appear only
                                        // when the component is a DefaultAiAgentPaneComponent.
                                        // Each click launches the handler in the pane's own
                                        // coroutine scope, not a composition scope.
                                        Text(action.name)
                                    }
                                }
                            }
                        }
                        ThreadDetailView(thread)
                    }
                } else if (status != null) {
                    Box(Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
                        when (status) {
                            FindMessageStatus.Loading -> CircularProgressIndicator()
                            FindMessageStatus.FoundInTrash -> Text("The message is in the trash.")
                            FindMessageStatus.NotFound -> Text("The message could not be found.")
                            FindMessageStatus.Invalid, FindMessageStatus.Failed -> Text("The message could not be looked up.")
                            else -> Unit
                        }
                    }
                }
            }
            // Runs again each time the delayed-show flag flips.
            LaunchedEffect(delayShow.value) { AiAgentPaneDelayedFocus(focus, delayShow).request() }
            // Keyed on whether a thread is open, so it runs when a thread opens or closes. It
            // requests focus only when no thread is open and the page is shown.
            LaunchedEffect(thread == null) { if (thread == null && delayShow.value) AiAgentPaneFocus(focus).request() }
            // Runs again whenever the dialog state or progress changes, so the browser's mouse
            // handling follows them.
            LaunchedEffect(dialogState.value, progress) {
                AiAgentPaneDialogMouseEvents(progress, browserView, dialogState).update()
            }
            webItem?.let { param ->
                val item = rememberUpdatedState(param)
                val elements = AiAgentPaneContextMenu(browserView, item, scope, component)()
                // Keyed on the item, so each new selection reopens the menu even after an earlier
                // one was dismissed.
                var expanded by remember(param) { mutableStateOf(true) }
                DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
                    elements.forEach {
                        // The menu closes before the chosen action runs.
                        DropdownMenuItem(text = { Text(it.label) }, onClick = { expanded = false; it.onClick() })
                    }
                }
            }
        } else {
            CircularProgressIndicator(Modifier.align(Alignment.Center).padding(16.dp))
        }
        // Placed outside the loaded check, so dialogs show even while the spinner does.
        PaneDialogs(component, component)
    }
}
