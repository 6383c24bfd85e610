/*
 * Turns key presses in the mail search bar into actions on shared Compose state. While the
 * recent-search popup is open, Up and Down move selectedIndex, and Enter on a blank query either
 * submits the recent search or runs a keyword search for the highlighted suggestion. Escape
 * cancels the search whether or not the popup is open. Coroutine work is launched in the given
 * scope, so invoke returns at once with whether the event was consumed.
 */
package so.rework.app.ui.screens.mail.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.screens.base.RecentSearchComponent
import so.rework.app.ui.screens.mail.MailPaneComponent
import com.ninefolders.hd3.domain.model.SuggestionItem

/**
 * Implements (KeyEvent) -> Boolean directly, so an instance can be passed wherever a key handler
 * lambda is expected.
 */
class MailSearchKeyHandler(
    private val scope: CoroutineScope,
    private val chipState: OxChipTextFieldState<SearchChip>,
    private val searchState: SearchState.MailSearchState,
    private val showRecentSearchPopup: State<Boolean>,
    private val queryStr: MutableState<String>,
    private val recentSuggestionList: State<List<SuggestionItem>>,
    private val selectedIndex: MutableState<Int>,
    private val recentSearchEvent: MutableState<Boolean>,
    private val recentSearchComponent: RecentSearchComponent,
    private val component: MailPaneComponent
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        when {
            // Escape is excluded here so it reaches the cancel branch even with the popup showing;
            // key-up events match neither branch.
            event.type == KeyEventType.KeyDown && showRecentSearchPopup.value && event.key != Key.Escape -> {
                when {
                    // enter key down event
                    event.key == Key.Enter -> {
                        if (queryStr.value.isBlank()) {
                            // A selectedIndex of -1 means nothing is highlighted; Enter is then
                            // consumed but does nothing.
                            if (recentSuggestionList.value.isNotEmpty() &&
                                selectedIndex.value > -1
                            ) {
                                recentSearchEvent.value = false
                                // the index one past the last suggestion selects the recent search entry
                                if (selectedIndex.value == recentSuggestionList.value.size) {
                                    scope.launch { recentSearchComponent.submitRecentSearch() }
                                } else {
                                   // searchAction hands the resulting advanced search value to
                                   // this lambda, which starts the search with it.
                                   chipState.searchAction(
                                       searchState.searchOption.folder,
                                       recentSuggestionList.value[selectedIndex.value],
                                   ) { advanced ->
                                       if (queryStr.value.isNotEmpty()) {
                                           queryStr.value = ""
                                       }

                                       scope.launch {
                                           mailSearchBarSearchWithKeyword(advanced, component, queryStr)
                                       }
                                   }
                                }
                            }
                            // Enter with a non-blank query skips this block and falls through to
                            // return false.
                            return true
                        }
                    }
                    // down key down event
                    event.key == Key.DirectionDown -> {
                        // With a blank query the bound is size, leaving one extra slot for the
                        // recent-search entry; otherwise it is size - 1. With 3 suggestions the
                        // index can reach 3 when blank, 2 when text is typed.
                        if (selectedIndex.value <
                            (if (queryStr.value
                                    .isBlank()
                            ) recentSuggestionList.value.size else {
                                recentSuggestionList.value.size - 1
                                    })
                        ) {
                            selectedIndex.value = selectedIndex.value + 1
                        }
                        return true
                    }
                    // up key down event
                    event.key == Key.DirectionUp -> {
                        // Stops at 0, so Up never returns the index to -1.
                        if (selectedIndex.value > 0) {
                            selectedIndex.value = selectedIndex.value - 1
                        }
                        return true
                    }
                }
            }
            event.key == Key.Escape && event.type == KeyEventType.KeyDown -> {
                scope.launch { component.cancelSearch() }
                return true
            }
        }
        // Unhandled keys, including all keys except Escape while the popup is closed, are left
        // unconsumed.
        return false
    }
}
