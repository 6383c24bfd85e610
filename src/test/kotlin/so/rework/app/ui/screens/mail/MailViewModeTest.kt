package so.rework.app.ui.screens.mail

import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction
import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import java.awt.event.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.ViewMode
import so.rework.app.ui.screens.mail.MailPaneFixture.Companion.mail
import so.rework.app.ui.screens.mail.MailPaneFixture.Companion.onMain
import so.rework.app.ui.screens.mail.list.DefaultMailListComponent.ScrollMoveState
import so.rework.app.ui.utils.EventBus

class MailViewModeTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun toggleAndQuickAgentHandlerMoveToThreadBackToListAndClose() {
        val fixture = MailPaneFixture(tmp.root).started()
        val pane = fixture.pane
        onMain { pane.toggleViewMode() }
        assertEquals(ViewMode.QuickAgent, pane.viewMode.value)

        onMain { pane.paneHandler.moveToThread("ME@test.example", "<m5@x>") }
        assertEquals(5L, pane.children.value.detailsChild?.instance?.conversation?.id)
        waitUntil { fixture.list.selectedId.value == 5L }

        val focus = CoroutineScope(Dispatchers.Main).async(start = CoroutineStart.UNDISPATCHED) { pane.listViewFocus.first() }
        onMain { pane.paneHandler.backToList() }
        waitUntil { focus.isCompleted && pane.viewMode.value == ViewMode.Normal }
        assertEquals(AnalyticsAction.QuickAgentExit, ServiceLocator.analyticsManager.events.last())

        onMain { pane.toggleViewMode() }
        onMain { pane.paneHandler.closeQuickAgent() }
        assertEquals(ViewMode.Normal, pane.viewMode.value)
        assertEquals(AnalyticsAction.QuickAgentWebClose, ServiceLocator.analyticsManager.events.last())
    }

    @Test
    fun noSplitReadingPaneBackToListClearsTheConversation() {
        MailPaneFixture(tmp.root)
        ServiceLocator.preferenceRepository.set("readingPane", "NoSplit")
        val pane = MailPaneFixture(tmp.root).started().pane
        val list = pane.children.value.listChild!!.instance
        onMain { list.onConversationSelected(list.conversations.value[2]) }
        onMain { pane.children.value.detailsChild!!.instance.backToList() }
        waitUntil { pane.children.value.detailsChild == null }
        assertNull(list.selectedId.value)
    }

    @Test
    fun threadViewKeysRunShortcutsAndListRefreshesAndShowsOutbox() {
        val fixture = MailPaneFixture(tmp.root).started()
        val pane = fixture.pane
        val moves = CoroutineScope(Dispatchers.Main).async(start = CoroutineStart.UNDISPATCHED) { fixture.list.scrollMove.first() }
        val view = pane.browserView!!.view()
        view.keyListeners.forEach { it.keyPressed(KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_J, 'j')) }
        waitUntil { moves.isCompleted }
        assertEquals(ScrollMoveState.ScrollToNextItem, onMain { moves.await() })

        ServiceLocator.store.update { it.copy(messages = it.messages + mail(40, "Late news")) }
        EventBus.post(EventNotification.AiTaskChanged)
        waitUntil { fixture.subjects().first() == "Late news" }

        onMain { pane.showOutbox(1) }
        assertEquals(listOf("Outgoing"), fixture.subjects())
        assertEquals(14L, fixture.list.folder.value?.id)
    }
}
