/*
 * Lays out the mail pane from the component's flows. A header holds the search bar and an optional
 * quick agent toggle, an optional sync error line follows, then one row holds the list, the thread
 * view and the agent panel. Each collected flow recomposes the view when it changes, and an absent
 * child simply drops its part of the row.
 */
package so.rework.app.ui.screens.mail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.unit.dp
import com.ninefolders.hd3.domain.model.ReadingPane
import so.rework.app.ui.components.BrowserContent
import so.rework.app.ui.components.PaneDialogs
import so.rework.app.ui.model.ViewMode
import so.rework.app.ui.screens.mail.list.MailListView
import so.rework.app.ui.screens.mail.search.MailSearchBar

/**
 * The mail pane: the search bar above, the list beside the thread view (the thread view alone
 * while a conversation is open with no split), and the quick agent's panel in its view mode.
 */
@Composable
fun MailPaneView(component: MailPaneComponent) {
    // Collecting these as state makes a change in the children, the mode, the agent setting or the
    // sync error recompose this view.
    val children by component.children.collectAsState()
    val viewMode by component.viewMode.collectAsState()
    val useQuickAgent by component.useQuickAgent.collectAsState()
    val syncError by component.syncError.collectAsState()
    // Each of these is null when the children state holds no list or no detail child, and a null
    // hides that part of the row below.
    val list = children.listChild?.instance
    val detail = children.detailsChild?.instance
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MailSearchBar(component, Modifier.weight(1f))
            // The toggle needs both the quick agent setting and a ready agent state, and its label
            // flips with the current view mode.
            if (useQuickAgent && children.agentState.isReady) {
                TextButton(onClick = component::toggleViewMode) {
                    Text(if (viewMode == ViewMode.QuickAgent) "Close quick agent" else "Quick agent")
                }
            }
        }
        syncError?.let { Text("Sync error: ${it.message}", Modifier.padding(8.dp), MaterialTheme.colorScheme.error) }
        Row(Modifier.weight(1f)) {
            // The list shows when no conversation is open. It also shows when one is open and the
            // reading pane is anything but NoSplit. With NoSplit, an open conversation takes the
            // whole row.
            if (list != null && (detail == null || component.readingPane.value != ReadingPane.NoSplit)) {
                MailListView(list, component.listViewFocus, Modifier.width(360.dp).fillMaxHeight())
            }
            val browserView = component.browserView
            // The thread view needs both a detail child and a browser view. Without the browser
            // view, nothing is drawn for an open conversation.
            if (detail != null && browserView != null) {
                Column(Modifier.weight(1f).fillMaxHeight()) {
                    Text(detail.conversation.subject, Modifier.padding(8.dp), style = MaterialTheme.typography.titleMedium)
                    SwingPanel(factory = browserView::view, modifier = Modifier.fillMaxSize())
                }
            }
            // The agent panel shows only in QuickAgent mode, and its browser shows only once the
            // agent child exists.
            if (viewMode == ViewMode.QuickAgent) {
                Column(Modifier.width(360.dp).fillMaxHeight().padding(8.dp)) {
                    Text("Quick agent", style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = component.paneHandler::backToList) { Text("Back to list") }
                    TextButton(onClick = component.paneHandler::closeQuickAgent) { Text("Close") }
                    children.agentChild?.instance?.let { BrowserContent(it.browser) }
                }
            }
        }
    }
    PaneDialogs(component, component)
}
