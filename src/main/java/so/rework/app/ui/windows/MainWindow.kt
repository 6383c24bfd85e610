/*
 * Renders the window from the component's flows and Decompose values: dock items with unread
 * badges, the active child of the panel slot, the error banner, the toast bar over the pane area,
 * and the child of the error dialog slot. Clicks go straight to component methods. The view holds
 * no state beyond what observe mirrors from the slots.
 */
package so.rework.app.ui.windows

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.value.Value
import com.ninefolders.hd3.domain.model.AppPane
import org.jetbrains.compose.resources.painterResource
import so.rework.app.ui.components.BrowserContent
import so.rework.app.ui.components.ToastBar
import so.rework.app.ui.screens.AppMainPanePaneComponent
import so.rework.app.ui.screens.agent.AiAgentPaneComponent
import so.rework.app.ui.screens.agent.AiAgentPaneView
import so.rework.app.ui.screens.calendar.CalendarPaneComponent
import so.rework.app.ui.screens.calendar.CalendarPaneView
import so.rework.app.ui.screens.chat.ChatPaneComponent
import so.rework.app.ui.screens.contacts.DefaultCompanyContactsPaneComponent
import so.rework.app.ui.screens.dashboard.DashboardPaneComponent
import so.rework.app.ui.screens.dashboard.DashboardPaneView
import so.rework.app.ui.screens.mail.MailPaneComponent
import so.rework.app.ui.screens.mail.MailPaneView
import so.rework.app.ui.screens.webchat.DefaultWebChatPaneComponent

/**
 * The main window: the dock with its badges beside the active pane, the error view, the error
 * dialog and the toast bar.
 */
class MainWindow(val component: AppMainPanePaneComponent) {
    /**
     * Forwards the query to the component and suspends until it returns.
     */
    suspend fun showOfficeOracle(queryStr: String) {
        component.showOfficeOracle(queryStr)
    }

    @Composable
    fun Content() {
        val dockItems by component.dockItems.collectAsState()
        val mailUnread by component.mailUnreadCount.collectAsState()
        val chatUnread by component.chatUnreadCount.collectAsState()
        // The slot's active child picks the pane view below, and each emission of the slot
        // recomposes this function.
        val stack by component.panelSlot.observe()
        val active = stack.active.instance
        Row(Modifier.fillMaxSize()) {
            Column(
                Modifier.fillMaxHeight().background(Color(0xFFE8EAF0)).padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                dockItems.forEach { item ->
                    val badge = when (item.pane) {
                        AppPane.MailPane -> mailUnread
                        AppPane.ChatPane -> chatUnread
                        else -> 0
                    }
                    BadgedBox(badge = { if (badge > 0) Badge { Text("$badge") } }) {
                        Icon(
                            painterResource(item.icon),
                            contentDescription = item.pane.name,
                            tint = Color.Unspecified,
                            modifier = Modifier.size(32.dp).clickable { component.showPane(item.pane) },
                        )
                    }
                }
            }
            Box(Modifier.fillMaxSize()) {
                Column(Modifier.fillMaxSize()) {
                    ErrorView()
                    Box(Modifier.weight(1f)) {
                        // A child of any type not listed here leaves the pane area empty.
                        when (active) {
                            is MailPaneComponent -> MailPaneView(active)
                            is DashboardPaneComponent -> DashboardPaneView(active)
                            is AiAgentPaneComponent -> AiAgentPaneView(active)
                            is CalendarPaneComponent -> CalendarPaneView(active)
                            is DefaultCompanyContactsPaneComponent -> {
                                val contacts by active.contacts.collectAsState()
                                LazyColumn(Modifier.padding(16.dp)) {
                                    items(contacts) { Text("${it.name} <${it.email}>", Modifier.padding(4.dp)) }
                                }
                            }
                            is ChatPaneComponent -> {
                                val item by active.chatItem.collectAsState()
                                Text(item?.text ?: "No chat selected", Modifier.padding(16.dp))
                            }
                            is DefaultWebChatPaneComponent -> BrowserContent(active.browser)
                        }
                    }
                }
                // Drawn after the column in the same Box, so the toast bar sits on top of the
                // pane, aligned to the bottom centre.
                ToastBar(component, Modifier.align(Alignment.BottomCenter))
            }
        }
        // The dialog exists only while the slot holds a child, and both dismissing it and pressing
        // OK go to its onDismiss.
        val errorDialog by component.errorDialogSlot.observe()
        errorDialog.child?.instance?.let { dialog ->
            val errors by dialog.errors.collectAsState()
            AlertDialog(
                onDismissRequest = dialog::onDismiss,
                title = { Text("Sync errors") },
                text = { Text(errors.joinToString("\n") { it.message }.ifEmpty { "No errors" }) },
                confirmButton = { TextButton(onClick = dialog::onDismiss) { Text("OK") } },
            )
        }
    }

    @Composable
    private fun ErrorView() {
        val showError by component.showError.collectAsState()
        // Nothing is drawn while showError is false, so the pane takes the full height.
        if (!showError) return
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Something went wrong while syncing.", Modifier.weight(1f), color = MaterialTheme.colorScheme.onErrorContainer)
            TextButton(onClick = component::onShowErrorDialog) { Text("Details") }
            TextButton(onClick = component::onShowSettings) { Text("Settings") }
            TextButton(onClick = component::onShowErrorOk) { Text("OK") }
        }
    }
}

/**
 * A Decompose value as Compose state.
 */
@Composable
fun <T : Any> Value<T>.observe(): State<T> {
    // Keyed on the value, so a different Value gets fresh state starting from its own current
    // value, not from the old one's last emission.
    val state = remember(this) { mutableStateOf(value) }
    // Stays subscribed for as long as this call remains in composition with the same value;
    // onDispose cancels the subscription so a removed view stops receiving updates.
    DisposableEffect(this) {
        val cancellation = subscribe { state.value = it }
        onDispose { cancellation.cancel() }
    }
    return state
}
