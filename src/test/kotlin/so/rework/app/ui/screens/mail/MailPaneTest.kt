package so.rework.app.ui.screens.mail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.manager.SyncError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.LoadMoreStatus
import so.rework.app.ui.screens.mail.MailPaneFixture.Companion.onMain
import so.rework.app.ui.screens.mail.list.ConversationSelectEffect
import so.rework.app.ui.screens.mail.list.ConversationTapEffect
import so.rework.app.ui.screens.mail.list.LoadMoreEffect
import so.rework.app.ui.screens.mail.list.ScrollMoveEffect
import so.rework.app.ui.screens.mail.list.ScrollTrackingCollector
import so.rework.app.ui.screens.mail.list.component.MailListOrder

class MailPaneTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun startupOpensThreadViewAccountSyncStateAgentFlagsAndFolder() {
        val fixture = MailPaneFixture(tmp.root).started()
        val pane = fixture.pane
        assertNotNull(pane.browser)
        assertNotNull(pane.webComponent)
        assertEquals(1L, pane.currentAccount.value?.id)
        assertTrue(pane.useQuickAgent.value)
        assertTrue(pane.useOfficeOracle.value)
        assertEquals(10L, fixture.list.folder.value?.id)
        ServiceLocator.appStateManager.notifySyncError.value = listOf(SyncError(2, "other"), SyncError(1, "offline"))
        waitUntil { pane.syncError.value?.message == "offline" }
    }

    @Test
    fun quickAgentNeedsProvisionAndTestBedAccountOracleTakesStageUsers() {
        val stage = AccountEntity(1, "me@test.example", isDefault = true, isWorkspace = true, stageUser = true)
        val pane = MailPaneFixture(tmp.root, stage, provision = null).started().pane
        assertFalse(pane.useQuickAgent.value)
        assertTrue(pane.useOfficeOracle.value)
        val plain = AccountEntity(1, "me@test.example", isDefault = true)
        val other = MailPaneFixture(tmp.root, plain).started().pane
        assertFalse(other.useQuickAgent.value)
        assertTrue(other.useOfficeOracle.value)
    }

    @Test
    fun listShowsSelectsLoadsMoreScrollsAndOrders() {
        val fixture = MailPaneFixture(tmp.root).started()
        val list = fixture.list
        assertEquals(20, list.conversations.value.size)
        val thread = list.conversations.value.first()
        assertEquals(listOf("Plan", "Re: Plan"), thread.conversation.messages.map { it.subject })

        onMain { ConversationSelectEffect(list, thread)() }
        assertEquals(thread.conversation, fixture.pane.children.value.detailsChild?.instance?.conversation)
        val page = fixture.pane.browser!!
        page.awaitLoads()
        assertTrue(page.pageText.contains("body 26") && page.pageText.contains("body 27"))
        assertTrue(page.url.contains("Re%3A%20Plan"))
        val other = list.conversations.value[3]
        onMain { ConversationTapEffect(list, other)() }
        assertEquals(other.id, list.selectedId.value)
        assertEquals(other.conversation, fixture.pane.children.value.detailsChild?.instance?.conversation)

        val status = mutableStateOf(LoadMoreStatus.More)
        onMain { LoadMoreEffect(list, status)() }
        assertEquals(26, list.conversations.value.size)
        assertEquals(LoadMoreStatus.End, status.value)

        val moves = mutableListOf<FocusDirection>()
        val focusManager = object : FocusManager {
            override fun clearFocus(force: Boolean) {}
            override fun moveFocus(focusDirection: FocusDirection): Boolean = moves.add(focusDirection)
        }
        val effect = ScrollMoveEffect(LazyListState(), mutableStateOf(focusManager))
        onMain {
            effect(Shortcut.NextItem.scrollMove)
            effect(Shortcut.PreviousItem.scrollMove)
        }
        assertEquals(listOf(FocusDirection.Next, FocusDirection.Previous), moves)

        onMain { ScrollTrackingCollector(LazyListState(), list, mutableStateOf(0), mutableStateOf(0)).emit(3 to 12) }
        assertEquals(3 to 12, list.scrollPos)
        assertTrue(list.isScrolled.value)

        onMain { list.changeOrder(MailListOrder.OldestFirst) }
        assertEquals("Subject 1", fixture.subjects().first())
        assertEquals(0 to 0, list.scrollPos)
    }
}
