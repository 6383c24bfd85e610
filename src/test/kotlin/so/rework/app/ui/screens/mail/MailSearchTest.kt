/*
 * Exercises the mail pane's search bar helpers and its keyboard handler against a started
 * MailPaneFixture. The tests check the pane's search state, the subjects the fixture shows and the
 * recent searches. The chip field, query text, selected suggestion row, recent-event flag and
 * popup flag are fields shared by the helpers, so each test reads back the same state the handlers
 * wrote. type and key rebuild their inputs from the pane's current state on every call, so each
 * call sees the latest search.
 */
package so.rework.app.ui.screens.mail

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.search.SearchSyntaxType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import so.rework.app.TestSupport.waitUntil
import so.rework.app.ui.components.chiptextfield.SearchChip
import so.rework.app.ui.components.chiptextfield.core.OxChipTextFieldState
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.mail.MailPaneFixture.Companion.onMain
import so.rework.app.ui.screens.mail.search.MailSearchKeyHandler
import so.rework.app.ui.screens.mail.search.goToOracle
import so.rework.app.ui.screens.mail.search.mailSearchBarApplyAdvanced
import so.rework.app.ui.screens.mail.search.mailSearchBarClearSearch
import so.rework.app.ui.screens.mail.search.mailSearchBarKeywordSearch

class MailSearchTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var fixture: MailPaneFixture
    private lateinit var pane: DefaultMailPaneComponent
    private val chips = OxChipTextFieldState<SearchChip>()
    private val query = mutableStateOf("")
    /**
     * -1 means no suggestion row is selected; the tests expect Up to keep it there.
     */
    private val selected = mutableStateOf(-1)
    /**
     * Starts true; a search that runs is expected to set it false, which is how the tests tell
     * whether a search ran.
     */
    private val recentEvent = mutableStateOf(true)
    private val popupOpen = mutableStateOf(true)

    @Before
    fun setUp() {
        fixture = MailPaneFixture(tmp.root).started()
        pane = fixture.pane
    }

    /**
     * Sets the query before searching and wraps the pane's current search state in a fresh state
     * holder, as the search bar would.
     */
    private fun type(text: String) = onMain {
        query.value = text
        mailSearchBarKeywordSearch(text, chips, pane, mutableStateOf(pane.searchState.value), query, selected, recentEvent)
    }

    /**
     * Builds a new handler per key with a snapshot of the recent suggestions and returns whether
     * the handler consumed the KeyDown event.
     */
    @OptIn(InternalComposeUiApi::class)
    private fun key(key: Key) = onMain {
        val suggestions = mutableStateOf(pane.recentSearchComponent.recentSuggestions.value)
        MailSearchKeyHandler(
            CoroutineScope(Dispatchers.Main), chips, pane.searchState.value, popupOpen, query, suggestions, selected,
            recentEvent, pane.recentSearchComponent, pane,
        )(KeyEvent(key, KeyEventType.KeyDown))
    }

    @Test
    fun keywordWithChipsFillsTheirFieldsAndSearchesOnce() {
        // Focusing the search field is expected to reach the fixture's focus observer.
        pane.onSearchFocusChanged(true)
        assertTrue(fixture.focusObserver.textFieldFocused.value)
        val me = Address("Me", "me@test.example")
        // Each chip kind (Sender, To, Contact, Subject) is expected to fill its own field of the
        // options, next to the typed keyword.
        chips.addChip(SearchChip("Bob", "bob@x.example", SearchSyntaxType.Sender))
        chips.addChip(SearchChip("Me", me.email, SearchSyntaxType.To))
        chips.addChip(SearchChip("Me", me.email, SearchSyntaxType.Contact))
        chips.addChip(SearchChip("Subject 1", "Subject 1", SearchSyntaxType.Subject))
        type("body 1")
        assertEquals(
            AdvancedSearchOptions("body 1", null, listOf(me), listOf(Address("Bob", "bob@x.example")), listOf(me), "Subject 1"),
            pane.searchState.value.searchOption,
        )
        // Only these five subjects match both the chips and the keyword.
        assertEquals(listOf(18, 16, 14, 12, 10).map { "Subject $it" }, fixture.subjects())
        assertFalse(recentEvent.value)

        // Re-arming the flag shows whether the repeated keyword below starts another search.
        recentEvent.value = true
        type("body 1")
        assertTrue("the same keyword is not searched again", recentEvent.value)
    }

    @Test
    fun advancedSearchFillsChipsThenClearAndEscapeReset() {
        val advanced = AdvancedSearchOptions("body", to = listOf(Address("Me", "me@test.example")),
            sender = listOf(Address(email = "ann@x.example")), subjectOnly = "Subject 2")
        // Sender, To and Subject options become chips in that order; a sender without a name shows
        // its email, and the keyword goes to the query.
        onMain { mailSearchBarApplyAdvanced(chips, advanced, pane, query) }
        assertEquals(listOf("ann@x.example", "Me", "Subject 2"), chips.chips.map { it.text })
        assertEquals("body", query.value)
        assertEquals(listOf("Subject 25", "Subject 23", "Subject 21"), fixture.subjects())
        assertEquals("body", pane.recentSearchComponent.recentSearch.value)

        // Clearing empties chips and query, resets the options and restores the full list of 20.
        onMain { mailSearchBarClearSearch(chips, pane, pane.searchState.value, query) }
        assertEquals(emptyList<SearchChip>() to "", chips.chips to query.value)
        assertEquals(AdvancedSearchOptions(), pane.searchState.value.searchOption)
        assertEquals(20, fixture.subjects().size)

        type("Subject 3")
        popupOpen.value = true
        // With the popup open, Escape is consumed; deactivation happens later, so the test waits
        // for it.
        assertTrue(key(Key.Escape))
        waitUntil { !pane.searchState.value.activate && fixture.subjects().size == 20 }
    }

    @Test
    fun recentPopupArrowsMoveAndEnterRunsSuggestionOrRecentSearch() {
        onMain { listOf("Subject 7", "Plan", "Outgoing").forEach { pane.recentSearchComponent.addRecentSearch(it) } }
        // Up with nothing selected is consumed but leaves the selection at -1.
        assertTrue(key(Key.DirectionUp))
        assertEquals(-1, selected.value)
        // Four Downs stop at row 2, the last row here, instead of wrapping.
        repeat(4) { key(Key.DirectionDown) }
        assertEquals("stops on the recent search row", 2, selected.value)
        key(Key.DirectionUp)
        assertTrue(key(Key.Enter))
        waitUntil { fixture.subjects() == listOf("Subject 7") }
        assertEquals("Subject 7", query.value)

        // After cancelling, Enter on row 2 with an empty query reruns the recent search.
        onMain { pane.cancelSearch() }
        query.value = ""
        selected.value = 2
        key(Key.Enter)
        waitUntil { pane.recentSearchComponent.recentSearch.value == "Subject 7" && pane.searchState.value.searchOption.keyword == "Subject 7" }

        query.value = "Plan"
        // With typed text, Enter is not consumed, so the field handles it.
        assertFalse("typed text is left to the field", key(Key.Enter))
    }

    @Test
    fun goToOracleAsksTheAgentTheQueryText() {
        query.value = "what is due today?"
        // The query text is expected to reach the fixture's oracle queries unchanged.
        onMain { goToOracle(pane, query) }
        assertEquals(listOf("what is due today?"), fixture.oracleQueries)
    }
}
