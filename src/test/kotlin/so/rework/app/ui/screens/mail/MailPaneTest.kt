/*
 * Tests the mail pane built by MailPaneFixture: startup state, the account and provision flags,
 * the conversation list and its effects, the quick agent page, and reading pane modes. Each test
 * makes a fresh fixture in a temporary folder and waits for started before acting. UI effects run
 * through onMain, and flows are subscribed with next before the action that emits, so their values
 * are not missed.
 */
package so.rework.app.ui.screens.mail

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.manager.SyncError
import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction
import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import java.awt.event.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.LoadMoreStatus
import so.rework.app.ui.model.ViewMode
import so.rework.app.ui.screens.agent.AiAgentWebViewComponent
import so.rework.app.ui.screens.mail.MailPaneFixture.Companion.mail
import so.rework.app.ui.screens.mail.MailPaneFixture.Companion.onMain
import so.rework.app.ui.screens.mail.list.ConversationSelectEffect
import so.rework.app.ui.screens.mail.list.ConversationTapEffect
import so.rework.app.ui.screens.mail.list.DefaultMailListComponent.ScrollMoveState
import so.rework.app.ui.screens.mail.list.LoadMoreEffect
import so.rework.app.ui.screens.mail.list.MailListView
import so.rework.app.ui.screens.mail.list.ScrollMoveEffect
import so.rework.app.ui.screens.mail.list.ScrollTrackingCollector
import so.rework.app.ui.screens.mail.list.component.MailListOrder
import so.rework.app.ui.utils.EventBus

class MailPaneTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun startupOpensThreadViewAccountSyncStateAgentFlagsAndFolder() {
        val fixture = MailPaneFixture(tmp.root).started()
        val pane = fixture.pane
        assertNotNull(pane.webComponent?.browser)
        assertEquals(1L, pane.currentAccount.value?.id)
        // The default account is a test-bed workspace with an aiAgent provision, so both flags are
        // on.
        assertTrue(pane.useQuickAgent.value && pane.useOfficeOracle.value)
        assertEquals(10L, fixture.list.folder.value?.id)
        // Only the error for account 1, the current account, is shown.
        ServiceLocator.appStateManager.notifySyncError.value = listOf(SyncError(2, "other"), SyncError(1, "offline"))
        waitUntil { pane.syncError.value?.message == "offline" }
    }

    @Test
    fun quickAgentNeedsProvisionAndTestBedAccountOracleTakesStageUsers() {
        val stage = AccountEntity(1, "me@test.example", isDefault = true, isWorkspace = true, stageUser = true)
        // A stage user without a provision loses the quick agent but keeps the oracle.
        val pane = MailPaneFixture(tmp.root, stage, provision = null).started().pane
        assertFalse(pane.useQuickAgent.value)
        assertTrue(pane.useOfficeOracle.value)
        // The second fixture rewrites the store in the same folder; a plain default account also
        // has no quick agent but keeps the oracle.
        val other = MailPaneFixture(tmp.root, AccountEntity(1, "me@test.example", isDefault = true)).started().pane
        assertFalse(other.useQuickAgent.value)
        assertTrue(other.useOfficeOracle.value)
    }

    @Test
    fun listShowsSelectsLoadsMoreScrollsAndOrders() {
        val fixture = MailPaneFixture(tmp.root).started()
        val list = fixture.list
        // There are 26 conversations (25 mails plus the two-mail thread), but the first page holds
        // only 20.
        assertEquals(20, list.conversations.value.size)
        // The thread comes first because mail 27 has the newest timestamp.
        val thread = list.conversations.value.first()
        assertEquals(listOf("Plan", "Re: Plan"), thread.conversation.messages.map { it.subject })

        onMain { ConversationSelectEffect(list, thread)() }
        assertEquals(thread.conversation, fixture.pane.children.value.detailsChild?.instance?.conversation)
        val page = fixture.pane.browser!!.apply { awaitLoads() }
        // Selecting the thread shows the bodies of both its messages in one page.
        assertTrue(page.pageText.contains("body 26") && page.pageText.contains("body 27"))
        val other = list.conversations.value[3]
        onMain { ConversationTapEffect(list, other)() }
        assertEquals(other.id, list.selectedId.value)
        assertEquals(other.conversation, fixture.pane.children.value.detailsChild?.instance?.conversation)

        val status = mutableStateOf(LoadMoreStatus.More)
        onMain { LoadMoreEffect(list, status)() }
        // Loading more adds the remaining 6 conversations and marks the end.
        assertEquals(26 to LoadMoreStatus.End, list.conversations.value.size to status.value)

        val moves = mutableListOf<FocusDirection>()
        // A focus manager that records each move; moveFocus answers true because the add succeeds.
        val focusManager = object : FocusManager {
            override fun clearFocus(force: Boolean) {}
            override fun moveFocus(focusDirection: FocusDirection): Boolean = moves.add(focusDirection)
        }
        onMain {
            ScrollMoveEffect(LazyListState(), mutableStateOf(focusManager)).run {
                // When a focus manager is given, the next and previous item shortcuts move focus.
                invoke(Shortcut.NextItem.scrollMove)
                invoke(Shortcut.PreviousItem.scrollMove)
            }
            // The emitted pair is stored as the list's scroll position and marks the list as
            // scrolled.
            ScrollTrackingCollector(LazyListState(), list, mutableStateOf(0), mutableStateOf(0)).emit(3 to 12)
        }
        assertEquals(listOf(FocusDirection.Next, FocusDirection.Previous), moves)
        assertEquals(3 to 12, list.scrollPos)
        assertTrue(list.isScrolled.value)
        var bottom: Result<Unit>? = null
        // Three frames 16 ms apart let the LaunchedEffect run. Its result is caught, so an
        // exception fails the check below instead of breaking the scene.
        ImageComposeScene(10, 10) {
            val empty = rememberLazyListState()
            LazyColumn(state = empty) {}
            LaunchedEffect(Unit) { bottom = runCatching { ScrollMoveEffect(empty, mutableStateOf(null))(ScrollMoveState.ScrollToBottom) } }
        }.apply { repeat(3) { render(it * 16_000_000L) } }.close()
        assertTrue("an empty list stays at its top", bottom!!.isSuccess)

        // Switching to oldest first reorders the list and resets the scroll position.
        onMain { list.changeOrder(MailListOrder.OldestFirst) }
        assertEquals("Subject 1", fixture.subjects().first())
        assertEquals(0 to 0, list.scrollPos)
    }

    /**
     * Starts collecting at once, undispatched, so the subscription exists before the action that
     * emits.
     */
    private fun <T> next(flow: Flow<T>) =
        CoroutineScope(Dispatchers.Main).async(start = CoroutineStart.UNDISPATCHED) { flow.first() }

    @Test
    fun quickAgentPageFollowsTheOpenThreadOpensAnotherAnswersItAndCloses() {
        val fixture = MailPaneFixture(tmp.root).started()
        val pane = fixture.pane
        fun page() = pane.children.value.agentChild?.instance?.browser
        // The thread is opened first so the agent page has a thread to be told about.
        onMain { ConversationSelectEffect(fixture.list, fixture.list.conversations.value.first())() }
        onMain { pane.toggleViewMode() }
        waitUntil { page() != null }
        val browser = page()!!.apply { awaitLoads() }
        assertEquals("resources://ai-agent", browser.loadedUrls.single())
        fun told(messageId: String) = browser.executedScripts.any { it.startsWith("window.setQuickAgentThreadData(") && it.contains(messageId) }
        // The page is given the newest message of the thread, mail 27.
        waitUntil { told("<m27@x>") }

        val omNative = browser.window.property<AiAgentWebViewComponent>("OMNative").get()
        // showEmail from the page opens mail 5 in the details pane, tells the page about it and
        // selects it in the list.
        omNative.showEmail("<m5@x>", null)
        waitUntil { pane.children.value.detailsChild?.instance?.conversation?.id == 5L && told("<m5@x>") }
        waitUntil { fixture.list.selectedId.value == 5L }
        // A reply draft opens compose for the mail shown, with the draft body as the auto-reply
        // prompt.
        omNative.editDraft("""{"compose_type":"reply","body":"Say yes"}""")
        waitUntil { fixture.composed.isNotEmpty() }
        assertEquals(listOf(5L, 1L, "Say yes"), fixture.composed.single().run { listOf(messageId, accountId, autoReply?.prompt) })

        // Subscribed before backToList so its focus emission is caught.
        val focus = next(pane.listViewFocus)
        onMain { pane.paneHandler.backToList() }
        // Going back to the list focuses the list, leaves quick agent mode and closes the agent
        // browser.
        waitUntil { focus.isCompleted && pane.viewMode.value == ViewMode.Normal && browser.isClosed }
        assertEquals(AnalyticsAction.QuickAgentExit, ServiceLocator.analyticsManager.events.last())

        onMain { pane.toggleViewMode() }
        waitUntil { page() != null }
        val again = page()!!
        // Closing the quick agent also removes the agent child, and it is logged as a different
        // analytics action than backToList.
        onMain { pane.paneHandler.closeQuickAgent() }
        waitUntil { pane.viewMode.value == ViewMode.Normal && page() == null && again.isClosed }
        assertEquals(AnalyticsAction.QuickAgentWebClose, ServiceLocator.analyticsManager.events.last())
    }

    @Test
    fun listTakingTheFocusKeepsTheOpenConversation() {
        val list = MailPaneFixture(tmp.root).started().list
        // An extra buffer slot lets tryEmit succeed without a waiting collector.
        val focus = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
        val chosen = list.conversations.value[3]
        val scene = ImageComposeScene(400, 800) { MailListView(list, focus) }
        scene.render()
        onMain { ConversationTapEffect(list, chosen)() }
        scene.render()
        focus.tryEmit(Unit)
        // Several frames with pauses give the focus request time to be handled before the
        // selection is read.
        repeat(3) { scene.render(); Thread.sleep(50) }
        scene.close()
        assertEquals(chosen.id, list.selectedId.value)
    }

    @Test
    fun noSplitReadingPaneBackToListClearsTheConversation() {
        // This first fixture writes the store so the preference can be saved; the second keeps the
        // preference and builds its pane in NoSplit mode.
        MailPaneFixture(tmp.root)
        ServiceLocator.preferenceRepository.set("readingPane", "NoSplit")
        val pane = MailPaneFixture(tmp.root).started().pane
        val list = pane.children.value.listChild!!.instance
        onMain { list.onConversationSelected(list.conversations.value[2]) }
        onMain { pane.children.value.detailsChild!!.instance.backToList() }
        waitUntil { pane.children.value.detailsChild == null }
        // In NoSplit mode, going back to the list removes the details child and clears the
        // selection.
        assertNull(list.selectedId.value)
    }

    @Test
    fun threadViewKeysRunShortcutsAndListRefreshesAndShowsOutbox() {
        val fixture = MailPaneFixture(tmp.root).started()
        val pane = fixture.pane
        // Subscribed before the key press so the scroll move it causes is caught.
        val move = next(fixture.list.scrollMove)
        val view = pane.browserView!!.view()
        // A j pressed in the thread view is handled as the next-item shortcut.
        view.keyListeners.forEach { it.keyPressed(KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_J, 'j')) }
        assertEquals(ScrollMoveState.ScrollToNextItem, onMain { move.await() })

        // Mail 40 has the newest timestamp, so after the refresh it leads the list.
        ServiceLocator.store.update { it.copy(messages = it.messages + mail(40, "Late news")) }
        // The task change event makes the list reload from the store.
        EventBus.post(EventNotification.AiTaskChanged)
        waitUntil { fixture.subjects().first() == "Late news" }

        // Showing the outbox of account 1 switches the list to folder 14 and its single mail.
        onMain { pane.showOutbox(1) }
        assertEquals(listOf("Outgoing"), fixture.subjects())
        assertEquals(14L, fixture.list.folder.value?.id)
    }
}
