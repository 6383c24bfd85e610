/*
 * Builds the mail search bar from remembered local state and the pane component's flows. Typed
 * text and chips feed a debounced search, while a popup lists recent suggestions filtered by the
 * typed text, with a selected row that the key handler moves. Enter, Clear, the advanced row and
 * the oracle button each launch their own search call in the composition's coroutine scope. When
 * the component reports the search inactive, the bar empties its chips and text and drops focus.
 */
package so.rework.app.ui.screens.mail.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.ninefolders.hd3.domain.entity.values.Address
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.mail.MailPaneComponent

/**
 * The mail search bar: chips and text searched as typed, the recent-search popup (keys move in it),
 * the advanced search fields, clear, and the way to the AI agent (Office Oracle).
 */
@Composable
fun MailSearchBar(component: MailPaneComponent, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val searchState = component.searchState.collectAsState()
    val useOfficeOracle by component.useOfficeOracle.collectAsState()
    val recent = component.recentSearchComponent
    val recentSearch = recent.recentSearch.collectAsState()
    val recentSuggestions = recent.recentSuggestions.collectAsState()
    val chipState = remember { OxChipTextFieldState<SearchChip>() }
    val queryStr = remember { mutableStateOf("") }
    // -1 means no popup row is selected, and it is reset to -1 whenever the text changes.
    val selectedIndex = remember { mutableStateOf(-1) }
    val recentSearchEvent = remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    var showAdvanced by remember { mutableStateOf(false) }
    // Trims the text and keeps the suggestions whose keyword contains it, ignoring case. Empty
    // text keeps them all, so typing " inv " keeps a suggestion whose keyword is "Invoice".
    val suggestions = remember {
        derivedStateOf {
            val query = queryStr.value.trim()
            recentSuggestions.value.filter { query.isEmpty() || it.keyword.data.contains(query, true) }
        }
    }
    // The popup needs both focus and at least one suggestion, so the extra search-again row never
    // shows on its own.
    val showPopup = remember { derivedStateOf { focused && suggestions.value.isNotEmpty() } }
    // Built anew on each recomposition with the current search state; it gets the first look at
    // every key event in the text field.
    val keyHandler = MailSearchKeyHandler(
        scope, chipState, searchState.value, showPopup, queryStr, suggestions, selectedIndex,
        recentSearchEvent, recent, component,
    )

    LaunchedEffect(queryStr.value) { selectedIndex.value = -1 }
    // Each change to the text or the chips restarts this effect and cancels the pending delay, so
    // the keyword search runs only after 300 ms with no further change.
    LaunchedEffect(queryStr.value, chipState.chips) {
        delay(300)
        mailSearchBarKeywordSearch(
            queryStr.value.trim(), chipState, component, searchState, queryStr, selectedIndex, recentSearchEvent,
        )
    }
    // Text that the recent-search component submits is written into the field, which in turn
    // restarts the debounced search.
    LaunchedEffect(recent) { recent.submittedSearch.collect { queryStr.value = it } }
    val focusManager = LocalFocusManager.current
    LaunchedEffect(searchState.value.activate) {
        // A cancelled search empties the bar and leaves it; focusing it again starts a search.
        if (!searchState.value.activate) {
            chipState.chips = emptyList()
            queryStr.value = ""
            if (focused) focusManager.clearFocus()
        }
    }

    Column(modifier.fillMaxWidth().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Tapping a chip removes it, and the changed chip list restarts the debounced search.
            chipState.chips.forEach { chip ->
                InputChip(
                    selected = false,
                    onClick = { chipState.chips -= chip },
                    label = { Text("${chip.syntaxType}: ${chip.text}") },
                    modifier = Modifier.padding(end = 4.dp),
                )
            }
            OutlinedTextField(
                value = queryStr.value,
                onValueChange = { queryStr.value = it },
                singleLine = true,
                placeholder = { Text("Search mail") },
                modifier = Modifier.weight(1f)
                    .onFocusChanged {
                        focused = it.isFocused
                        component.onSearchFocusChanged(it.isFocused)
                    }
                    .onPreviewKeyEvent { event ->
                        keyHandler(event) || (event.key == Key.Enter && event.type == KeyEventType.KeyDown).also {
                            if (it) scope.launch {
                                val option = searchState.value.searchOption.copy(keyword = queryStr.value.trim())
                                mailSearchBarSearchWithKeyword(option, component, queryStr)
                            }
                        }
                    },
            )
            // Clear is offered only while a search is active.
            if (searchState.value.activate) {
                TextButton(onClick = {
                    scope.launch { mailSearchBarClearSearch(chipState, component, searchState.value, queryStr) }
                }) { Text("Clear") }
            }
            TextButton(onClick = { showAdvanced = !showAdvanced }) { Text("Advanced") }
            if (useOfficeOracle) {
                TextButton(onClick = { scope.launch { goToOracle(component, queryStr) } }) { Text("Ask Oracle") }
            }
        }
        if (showPopup.value) {
            // Rows are the matching suggestions plus, while the text is blank, one more row to
            // rerun the last search. selectedIndex indexes this combined list, so with two
            // suggestions and blank text, index 2 is the search-again row.
            val rows = suggestions.value.map { it.keyword.display } +
                if (queryStr.value.isBlank()) listOf("Search again: ${recentSearch.value}") else emptyList()
            rows.forEachIndexed { index, text ->
                val selected = index == selectedIndex.value
                Text(text, Modifier.fillMaxWidth().background(if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent).padding(8.dp))
            }
        }
        if (showAdvanced) {
            // Remembered inside the condition, so the three fields and their text are dropped each
            // time the advanced row is hidden.
            val fields = remember { List(3) { mutableStateOf("") } }
            Row(verticalAlignment = Alignment.CenterVertically) {
                listOf("To", "Sender", "Subject").forEachIndexed { i, label ->
                    OutlinedTextField(fields[i].value, { fields[i].value = it }, Modifier.weight(1f), label = { Text(label) }, singleLine = true)
                }
                TextButton(onClick = {
                    val (to, sender, subject) = fields.map { it.value.trim().ifEmpty { null } }
                    val options = AdvancedSearchOptions(
                        keyword = queryStr.value.trim().ifEmpty { null },
                        folder = searchState.value.searchOption.folder,
                        sender = listOfNotNull(sender?.let { Address(email = it) }),
                        to = listOfNotNull(to?.let { Address(email = it) }),
                        subjectOnly = subject,
                    )
                    showAdvanced = false
                    scope.launch { mailSearchBarApplyAdvanced(chipState, options, component, queryStr) }
                }) { Text("Search") }
            }
        }
    }
}
