/*
 * Draws the list from the component's flows and feeds user activity back to it. Scroll moves from
 * the component drive the list state, position changes go to a tracking collector, and pane
 * requests move the keyboard focus. A trailing row loads the next page when it comes into view,
 * and each row opens its conversation on click or focus.
 */
package so.rework.app.ui.screens.mail.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import so.rework.app.ui.model.ConversationViewData
import so.rework.app.ui.model.LoadMoreStatus

/**
 * The mail list: the order menu, the conversations, and a bottom row that loads the next page
 * when it comes into view. listViewFocus asks the list to take the focus.
 */
@Composable
fun MailListView(component: MailListComponent, listViewFocus: SharedFlow<Unit>, modifier: Modifier = Modifier) {
    val conversations by component.conversations.collectAsState()
    val selectedId by component.selectedId.collectAsState()
    val isScrolled by component.isScrolled.collectAsState()
    val folder = component.folder.collectAsState()
    // The list state starts from the position saved in the component, so a recreated view resumes
    // there.
    val lazyListState = rememberLazyListState(component.scrollPos.first, component.scrollPos.second)
    // The focus manager is kept in a state box refreshed on every composition, so the scroll
    // effect, launched only once, still reaches the current one.
    val focusManager = remember { mutableStateOf<FocusManager?>(null) }
    focusManager.value = LocalFocusManager.current
    // This starts at More, so the loading text shows until a load reports otherwise.
    val loadMoreStatus = remember { mutableStateOf(LoadMoreStatus.More) }
    val previousIndex = remember { mutableStateOf(lazyListState.firstVisibleItemIndex) }
    val previousOffset = remember { mutableStateOf(lazyListState.firstVisibleItemScrollOffset) }
    val focusRequester = remember { FocusRequester() }
    // The menu is built once per component and given the folder state itself, so it always reads
    // the current folder.
    val orderMenu = remember(component) { OrderMenuContent(component, folder) }
    var showOrderMenu by remember { mutableStateOf(false) }

    LaunchedEffect(component) {
        component.scrollMove.collect { ScrollMoveEffect(lazyListState, focusManager)(it) }
    }
    LaunchedEffect(component) {
        snapshotFlow { lazyListState.firstVisibleItemIndex to lazyListState.firstVisibleItemScrollOffset }
            .collect(ScrollTrackingCollector(lazyListState, component, previousIndex, previousOffset))
    }
    // requestFocus throws when the requester is attached to no node, as when the selected row has
    // scrolled out of composition; runCatching drops that request.
    LaunchedEffect(listViewFocus) {
        listViewFocus.collect { runCatching { focusRequester.requestFocus() } }
    }

    Column(modifier) {
        TextButton(onClick = { showOrderMenu = !showOrderMenu }) {
            Text((folder.value?.displayName ?: "Mail") + if (showOrderMenu) " ▴" else " ▾")
        }
        AnimatedVisibility(showOrderMenu) { orderMenu(this) }
        if (isScrolled) HorizontalDivider()
        // The focus goes to the selected row, so taking it keeps the conversation that is open.
        LazyColumn(Modifier.weight(1f).focusRequesterIf(selectedId == null, focusRequester).focusGroup(), lazyListState) {
            // Rows are keyed by conversation id, so they keep their state when pages are appended
            // or reloaded.
            items(conversations, key = { it.id }) { conv ->
                ConversationRow(component, conv, conv.id == selectedId, focusRequester)
            }
            // Lazy items are composed only near the view. This row's effect therefore runs once
            // the bottom is reached, and again whenever the conversations change while the row is
            // still composed.
            item {
                if (loadMoreStatus.value == LoadMoreStatus.More) Text("Loading…", Modifier.padding(8.dp))
                LaunchedEffect(conversations) { LoadMoreEffect(component, loadMoreStatus)() }
            }
        }
    }
}

@Composable
private fun ConversationRow(component: MailListComponent, conv: ConversationViewData, selected: Boolean, focusRequester: FocusRequester) {
    // Coroutines launched from this scope are cancelled when the row leaves composition.
    val scope = rememberCoroutineScope()
    val latest = conv.conversation.latestEmail
    // When focus reaches a row, as through keyboard moves, the select effect runs; a click runs
    // the tap effect instead.
    Column(
        Modifier.fillMaxWidth()
            .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
            .focusRequesterIf(selected, focusRequester)
            .onFocusChanged { if (it.isFocused) scope.launch { ConversationSelectEffect(component, conv)() } }
            .clickable { scope.launch { ConversationTapEffect(component, conv)() } }
            .padding(8.dp)
    ) {
        // The sender is bold only when the latest email is known and unread; with no latest email,
        // the sender line is empty.
        Text(latest?.from?.toString().orEmpty(), maxLines = 1, fontWeight = if (latest?.read == false) FontWeight.Bold else null)
        val count = conv.conversation.messages.size
        // A count suffix appears only for more than one message, as in 'Subject (3)'.
        Text(conv.conversation.subject + if (count > 1) " ($count)" else "", maxLines = 1)
    }
}

/**
 * Attaches the requester only when the condition holds, so at most the list or the selected row
 * carries it.
 */
private fun Modifier.focusRequesterIf(condition: Boolean, requester: FocusRequester) =
    if (condition) focusRequester(requester) else this
