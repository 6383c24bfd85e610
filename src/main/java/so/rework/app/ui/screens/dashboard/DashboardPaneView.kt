/*
 * Draws the dashboard pane as a column and sends its actions to the component, launching the
 * suspend ones in a scope tied to the composition. The find bar shows while the search is active:
 * each keystroke, step and Close goes to the component, and findResult feeds both the match
 * counter and the empty-result snackbar. The page is drawn only once it has loaded and nothing
 * else needs the screen, and the dialogs are drawn after the column so they sit over it.
 */
package so.rework.app.ui.screens.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.components.BrowserContent
import so.rework.app.ui.components.PaneDialogs
import so.rework.app.ui.model.WebContextAction

/**
 * The dashboard pane: its tool row with the page's context menu, the find bar while a search is
 * on, the page, a snackbar when a search finds nothing, and the pane's dialogs.
 */
@Composable
fun DashboardPaneView(component: DashboardPaneComponent) {
    val loaded by component.webViewLoaded.collectAsState()
    val search by component.searchState.collectAsState()
    val findResult by component.findResult.collectAsState()
    // Runs the component's suspend calls from click and text handlers; these jobs are cancelled
    // when the view leaves composition.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on findResult, so a snackbar is tried once per new result, and a newer result cancels
    // a snackbar that is still showing.
    LaunchedEffect(findResult) {
        if (findResult?.numberOfMatches() == 0) snackbarHostState.showSnackbar("No results for \"${search?.query}\"")
    }
    val dialog by component.dialogState.collectAsState()
    val alert by component.alertState.collectAsState()
    val webComponent = component.webComponent
    // Read here only to decide whether the page has to step aside for the context menu.
    val menuItem = webComponent?.selectionWebItem?.collectAsState()?.value
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            webComponent?.let { DashboardContextMenu(component, it) }
            LabelButton("Find", component::focusFindText)
            // The DevTools button appears only in builds that are not release builds.
            if (!ServiceLocator.vendor.isReleaseBuild) LabelButton("DevTools", component::showDevTools)
        }
        if (search?.isActive == true) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = search?.query ?: "",
                    onValueChange = { scope.launch { component.onSearchKeyword(it) } },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // Shows the selected match over the total, for example 2/5 when there are five
                // matches, and is empty before any result.
                Text(findResult?.let { "${it.selectedMatch()}/${it.numberOfMatches()}" } ?: "", Modifier.padding(8.dp))
                IconButton(onClick = { scope.launch { component.onSearchPrevious() } }, content = DashboardPaneViewContent.chevronUpIcon)
                IconButton(onClick = { scope.launch { component.onSearchNext() } }, content = DashboardPaneViewContent.chevronDownIcon)
                LabelButton("Close") { scope.launch { component.onSearchActivate(false) } }
            }
        }
        val browser = component.browser
        // The page is a Swing view, drawn over any Compose content; it is left out while a
        // dialog or the context menu is up, so that they can be seen and answered.
        if (loaded && browser != null && dialog.info == null && alert == null && menuItem == null) {
            BrowserContent(browser, Modifier.fillMaxWidth().weight(1f))
        } else {
            // The spacer keeps the page's space, so the snackbar stays at the bottom.
            Spacer(Modifier.weight(1f))
        }
        SnackbarHost(snackbarHostState, snackbar = DashboardPaneViewContent.snackbar)
    }
    // Called after the column, so the dialogs compose on top of it.
    PaneDialogs(component)
}

/**
 * A text button showing its label.
 */
@Composable
private fun LabelButton(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(label) }
}

/**
 * The menu for what the page's context menu was opened on: its link, or the selected text.
 */
@Composable
private fun DashboardContextMenu(component: DashboardPaneComponent, webComponent: DashboardWebViewComponent) {
    val item by webComponent.selectionWebItem.collectAsState()
    val scope = rememberCoroutineScope()
    // A local copy, so the smart cast to non-null holds inside the click lambdas.
    val current = item
    // The link actions need a non-empty linkUrl and Copy needs a non-empty selection, so a link
    // with selected text offers all three.
    val actions = listOfNotNull(
        (WebContextAction.OpenLink to "Open link").takeIf { !current?.linkUrl.isNullOrEmpty() },
        (WebContextAction.CopyLink to "Copy link").takeIf { !current?.linkUrl.isNullOrEmpty() },
        (WebContextAction.Copy to "Copy").takeIf { !current?.selectionText.isNullOrEmpty() },
    )
    // Opens only with an item and at least one action; dismissing clears the item, which also lets
    // the page be drawn again.
    DropdownMenu(expanded = current != null && actions.isNotEmpty(), onDismissRequest = { webComponent._selectionWebItem.value = null }) {
        actions.forEach { (action, label) ->
            DropdownMenuItem(text = { Text(label) }, onClick = {
                webComponent._selectionWebItem.value = null
                if (current != null) scope.launch { component.onActionWebItem(action, current) }
            })
        }
    }
}
