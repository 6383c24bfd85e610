/*
 * Renders a pane's overlays from component state flows. The user-action dialog, the alert and the
 * progress dialog each show only while their state is set, and a snackbar host shows toasts.
 * Button presses and dismissals go back to the components' handlers, and a dialog leaves the
 * screen when its flow changes. String values resolve in a coroutine, so their text starts out
 * empty.
 */
package so.rework.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import so.rework.app.ui.components.snackbar.OxSnackbar
import so.rework.app.ui.model.DialogUserAction
import so.rework.app.ui.model.ProgressDialogState
import so.rework.app.ui.model.StringValue
import so.rework.app.ui.screens.base.component.ProgressBehaviorComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent

/**
 * Resolves in a coroutine keyed on this value, giving an empty string until resolve returns; a new
 * value restarts the work.
 */
@Composable
private fun StringValue.text(): String = produceState("", this) { value = resolve() }.value

/**
 * The dialogs a pane shows: the user-action dialog, the alert and the progress dialog.
 */
@Composable
fun PaneDialogs(dialogs: UserActionDialogComponent, progress: ProgressBehaviorComponent? = null) {
    val dialog by dialogs.dialogState.collectAsState()
    // Shows only while the state has info. A non-cancelable dialog ignores outside dismissal and
    // has no Cancel button.
    dialog.info?.let { info ->
        AlertDialog(
            onDismissRequest = { if (info.isCancelable) dialogs.onDialogAction(DialogUserAction.Cancel) },
            icon = info.icon?.let { { Icon(painterResource(it.iconResource), it.contentDescription, tint = it.color) } },
            title = info.title?.let { { Text(it.text()) } },
            text = {
                Column {
                    // The message and the additional view stack in one column under the title.
                    info.message?.let { Text(it.text()) }
                    info.additionalView?.Content()
                }
            },
            confirmButton = {
                TextButton(onClick = { dialogs.onDialogAction(DialogUserAction.Ok) }) {
                    // Falls back to a fixed OK label when no confirm resource is given.
                    Text(info.confirmText?.let { stringResource(it) } ?: "OK")
                }
            },
            dismissButton = if (info.isCancelable) {
                { TextButton(onClick = { dialogs.onDialogAction(DialogUserAction.Cancel) }) { Text("Cancel") } }
            } else null,
        )
    }
    val alert by dialogs.alertState.collectAsState()
    // A null alert shows nothing; both dismissing and OK call onAlertDismiss.
    alert?.let { info ->
        AlertDialog(
            onDismissRequest = dialogs::onAlertDismiss,
            title = { Text(info.title.text()) },
            text = { Text(info.message.text()) },
            confirmButton = {
                TextButton(onClick = dialogs::onAlertDismiss) {
                    Text(info.confirmLabel?.let { stringResource(it.resource) } ?: "OK")
                }
            },
        )
    }
    // With no progress component there is no progress dialog, and only the Loading state shows
    // one.
    val state = progress?.progressState?.collectAsState()?.value
    if (state is ProgressDialogState.Loading) {
        // Outside clicks are ignored, so the loader stays up until its state changes.
        AlertDialog(
            onDismissRequest = {},
            title = { Text(state.title) },
            text = { CircularProgressIndicator(Modifier.size(32.dp)) },
            confirmButton = {
                if (state.isCancelable) {
                    // The cancel callback is held weakly; once it has been collected, the button
                    // does nothing.
                    TextButton(onClick = { state.onCancel?.get()?.invoke() }) { Text("Cancel") }
                }
            },
        )
    }
}

/**
 * The toast bar: the toast's message and its action button, which runs the toast's action.
 */
@Composable
fun ToastBar(toastComponent: ToastComponent, modifier: Modifier = Modifier) {
    // Remembered, so a snackbar on screen survives recomposition.
    val hostState = remember { SnackbarHostState() }
    val toast by toastComponent.toastBarState.collectAsState(null)
    // Restarts on each new toast, which cancels the previous effect and its pending snackbar wait.
    LaunchedEffect(toast) {
        // A null toast dismisses any snackbar on screen and stops there.
        val current = toast ?: return@LaunchedEffect hostState.currentSnackbarData?.dismiss() ?: Unit
        // Suspends until the snackbar is dismissed or its action is clicked.
        val result = hostState.showSnackbar(current.message, current.action?.label, duration = SnackbarDuration.Long)
        // Only toasts with an action report back. The action is passed twice, together with
        // whether the user clicked it or the snackbar was dismissed.
        current.action?.let { toastComponent.onToastAction(it.action, it.action, result) }
    }
    // Each snackbar is drawn with the app's own snackbar.
    SnackbarHost(hostState, modifier) { OxSnackbar(it) }
}
