package so.rework.app.ui.screens.mail

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.SuggestionItem
import com.ninefolders.hd3.domain.model.search.SearchSyntaxType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
    private val queryStr = mutableStateOf("")
    private val selectedIndex = mutableStateOf(-1)
    private val recentEvent = mutableStateOf(true)
    private val popupOpen = mutableStateOf(true)
    private val suggestions = mutableStateOf(emptyList<SuggestionItem>())

    @Before
    fun setUp() {
        fixture = MailPaneFixture(tmp.root).started()
        pane = fixture.pane
    }

    private fun type(text: String) = onMain {
        queryStr.value = text
        mailSearchBarKeywordSearch(text, chips, pane, mutableStateOf(pane.searchState.value), queryStr, selectedIndex, recentEvent)
    }

    @OptIn(InternalComposeUiApi::class)
    private fun key(key: Key) = onMain {
        suggestions.value = pane.recentSearchComponent.recentSuggestions.value
        MailSearchKeyHandler(
            CoroutineScope(Dispatchers.Main), chips, pane.searchState.value, popupOpen, queryStr, suggestions,
            selectedIndex, recentEvent, pane.recentSearchComponent, pane,
        )(KeyEvent(key, KeyEventType.KeyDown))
    }

    @Test
    fun keywordWithChipsSearchesOnceAndChipsFillTheirFields() {
        pane.onSearchFocusChanged(true)
        assertTrue(fixture.focusObserver.textFieldFocused.value)
        chips.addChip(SearchChip("Bob", "bob@x.example", SearchSyntaxType.Sender))
        chips.addChip(SearchChip("Me", "me@test.example", SearchSyntaxType.To))
        chips.addChip(SearchChip("Me", "me@test.example", SearchSyntaxType.Contact))
        chips.addChip(SearchChip("Subject 1", "Subject 1", SearchSyntaxType.Subject))
        type("body 1")
        val option = pane.searchState.value.searchOption
        assertEquals(listOf(Address("Bob", "bob@x.example")), option.sender)
        assertEquals(listOf(Address("Me", "me@test.example")), option.to)
        assertEquals(listOf(Address("Me", "me@test.example")), option.from)
        assertEquals("Subject 1", option.subjectOnly)
        assertEquals("body 1", option.keyword)
        assertEquals(listOf("Subject 18", "Subject 16", "Subject 14", "Subject 12", "Subject 10"), fixture.subjects())
        assertFalse(recentEvent.value)

        recentEvent.value = true
        type("body 1")
        assertTrue("the same keyword searched again", recentEvent.value)
    }

    @Test
    fun advancedSearchFillsChipsThenClearAndEscapeReset() {
        val advanced = AdvancedSearchOptions(
            keyword = "body", to = listOf(Address("Me", "me@test.example")),
            sender = listOf(Address(email = "ann@x.example")), subjectOnly = "Subject 2",
        )
        onMain { mailSearchBarApplyAdvanced(chips, advanced, pane, queryStr) }
        assertEquals(listOf("ann@x.example", "Me", "Subject 2"), chips.chips.map { it.text })
        assertEquals("body", queryStr.value)
        assertEquals(listOf("Subject 25", "Subject 23", "Subject 21"), fixture.subjects())
        assertEquals("body", pane.recentSearchComponent.recentSearch.value)

        onMain { mailSearchBarClearSearch(chips, pane, pane.searchState.value, queryStr) }
        assertTrue(chips.chips.isEmpty())
        assertEquals("", queryStr.value)
        assertEquals(AdvancedSearchOptions(), pane.searchState.value.searchOption)
        assertEquals(20, fixture.subjects().size)

        type("Subject 3")
        popupOpen.value = false
        assertTrue(key(Key.Escape))
        waitUntil { !pane.searchState.value.activate }
        assertNull(pane.searchState.value.searchOption.keyword)
        waitUntil { fixture.subjects().size == 20 }
    }

    @Test
    fun recentPopupMovesWithArrowsAndEnterRunsSuggestionOrRecentSearch() {
        onMain {
            listOf("Subject 7", "Plan", "Outgoing").forEach { pane.recentSearchComponent.addRecentSearch(it) }
        }
        assertEquals(listOf("Plan", "Subject 7"), pane.recentSearchComponent.recentSuggestions.value.map { it.keyword.data })
        assertTrue(key(Key.DirectionUp))
        assertEquals(-1, selectedIndex.value)
        repeat(4) { key(Key.DirectionDown) }
        assertEquals("stops on the recent search row", 2, selectedIndex.value)
        key(Key.DirectionUp)
        assertTrue(key(Key.Enter))
        waitUntil { fixture.subjects() == listOf("Subject 7") }
        assertEquals("Subject 7", queryStr.value)
        assertFalse(recentEvent.value)

        queryStr.value = ""
        selectedIndex.value = 2
        key(Key.Enter)
        waitUntil { pane.searchState.value.searchOption.keyword == "Subject 7" && pane.recentSearchComponent.recentSearch.value == "Subject 7" }

        queryStr.value = "Plan"
        assertFalse("typed text is left to the field", key(Key.Enter))
    }

    @Test
    fun goToOracleAsksTheAgentTheQueryText() {
        queryStr.value = "what is due today?"
        onMain { goToOracle(pane, queryStr) }
        assertEquals(listOf("what is due today?"), fixture.oracleQueries)
    }
}
