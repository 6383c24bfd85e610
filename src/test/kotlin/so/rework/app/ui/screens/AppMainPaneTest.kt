/*
 * Drives DefaultAppMainPanePaneComponent against the process-wide ServiceLocator store. Each test
 * first points the store at a new file seeded with one default workspace account, a provision, the
 * chatSupported preference and one calendar event. It then builds hosts with host() and checks how
 * the dock, badge counts, error views, toasts and routed requests respond. host() makes each new
 * host the router's main window, so active always reads the panel slot of the most recently built
 * host. Lifecycles are collected so tearDown can destroy every host a test built, and the store
 * type system property is cleared after each test.
 */
package so.rework.app.ui.screens

import androidx.compose.material3.SnackbarResult
import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.ChatItemEntity
import com.ninefolders.hd3.domain.entity.FolderEntity
import com.ninefolders.hd3.domain.entity.ProvisionEntity
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.ToastAction
import com.ninefolders.hd3.domain.model.ToastActionType
import com.ninefolders.hd3.domain.model.ToastBarState
import com.ninefolders.hd3.domain.model.ToastBarType
import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction
import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.MenuAction
import so.rework.app.ui.model.ViewMode
import so.rework.app.ui.model.globalfocus.FocusObserver
import so.rework.app.ui.model.calendar.Event
import so.rework.app.ui.screens.agent.AiAgentPaneComponent
import so.rework.app.ui.screens.calendar.CalendarPaneComponent
import so.rework.app.ui.screens.chat.ChatPaneComponent
import so.rework.app.ui.screens.mail.MailPaneComponent
import so.rework.app.ui.utils.EventBus
import so.rework.app.ui.windows.DesktopAppRouter
import so.rework.app.ui.windows.MainWindow

class AppMainPaneTest {
    /**
     * This is the shared store from ServiceLocator, not a per-test one, so setUp must redirect its
     * file before anything reads it.
     */
    private val store = ServiceLocator.store
    private val lifecycles = mutableListOf<LifecycleRegistry>()
    private val router = DesktopAppRouter(WebViewEngine())
    /**
     * Records every pane passed to onPanelChanged, in order, so a repeated click can be shown to
     * report nothing.
     */
    private val panelChanges = mutableListOf<AppPane>()

    @Before
    fun setUp() {
        // A new file for each test keeps data written by earlier tests out of the shared store.
        store.file = File(Files.createTempDirectory("host").toFile(), "store.json")
        store.update {
            it.copy(
                accounts = listOf(AccountEntity(1, "me@example.com", "Me", isDefault = true, isWorkspace = true)),
                provision = ProvisionEntity(aiExtraction = true, aiAgent = false),
                preferences = mapOf("chatSupported" to "true"),
                calendarEvents = listOf(Event(7, 0, "Review", 0, 3_600_000)),
            )
        }
        // The remote calendar server is shared as well, so its calendars are emptied at the start
        // of each test.
        ServiceLocator.remoteCalendarServer.calendars.clear()
    }

    @After
    fun tearDown() {
        // Destroys every host built during the test; dockIsBuiltFromTheDefaultAccount alone builds
        // four.
        lifecycles.forEach { it.destroy() }
        // Set in dockIsBuiltFromTheDefaultAccount; clearing it returns later tests to the default
        // store type.
        System.clearProperty("officemail.storeType")
    }

    private fun host(): DefaultAppMainPanePaneComponent {
        // The lifecycle is registered before the host is built, so tearDown still destroys it if
        // construction or a later step fails.
        val lifecycle = LifecycleRegistry().also { lifecycles += it }
        val host = DefaultAppMainPanePaneComponent(
            componentContext = DefaultComponentContext(lifecycle),
            webViewEngine = WebViewEngine(),
            appRouter = router,
            focusObserver = FocusObserver(),
            firstAppPane = AppPaneView.MailPane,
            onRequestWindowMinimumWidth = {},
            onPanelChanged = { panelChanges += it },
        )
        // Resuming starts the host. Its dock and account fill in afterwards, which is why the
        // tests poll with waitUntil instead of asserting at once.
        lifecycle.resume()
        // router-driven calls such as showOfficeOracle and the active property act on this main
        // window, so each new host replaces the previous one here.
        router.mainWindow = MainWindow(host)
        return host
    }

    /**
     * The panes of the dock items, in dock order.
     */
    private fun DefaultAppMainPanePaneComponent.dock() = dockItems.value.map { it.pane }

    /**
     * The component shown in the active panel of the main window's host.
     */
    private val active get() = router.mainWindow.component.panelSlot.value.active.instance

    @Test
    fun dockIsBuiltFromTheDefaultAccount() {
        // The expected dock for the seeded account has no AI agent pane, because the provision has
        // aiAgent set to false.
        val all = listOf(AppPane.MailPane, AppPane.ContactsPane, AppPane.CalendarPane, AppPane.ChatPane, AppPane.DashboardPane)
        host().let { waitUntil { it.dock() == all && it.account.value?.id == 1L } }

        // With stageUser set, the AI agent pane is appended at the end even though the provision
        // still has aiAgent false.
        store.update { it.copy(accounts = listOf(it.accounts[0].copy(stageUser = true))) }
        host().let { waitUntil { it.dock() == all + AppPane.AiAgentPane } }

        // The account keeps stageUser from the previous step. The MarketProfile store type, no
        // aiExtraction and no chatSupported preference shrink the dock to mail, calendar and AI
        // agent.
        System.setProperty("officemail.storeType", "MarketProfile")
        store.update { it.copy(provision = ProvisionEntity(aiExtraction = false, aiAgent = true), preferences = emptyMap()) }
        host().let { waitUntil { it.dock() == listOf(AppPane.MailPane, AppPane.CalendarPane, AppPane.AiAgentPane) } }

        // With no accounts the dock never grows beyond mail and the account stays null.
        store.update { it.copy(accounts = emptyList()) }
        val noAccount = host()
        // A fixed wait is used because the expected outcome is that nothing changes, which
        // waitUntil cannot detect.
        Thread.sleep(300)
        assertEquals(listOf(AppPane.MailPane), noAccount.dock())
        assertNull(noAccount.account.value)
    }

    @Test
    fun clickingADockItemShowsItsPaneOnce() {
        val host = host()
        // Counts the events already tracked, so only the ones caused by these clicks are compared
        // below.
        val tracked = ServiceLocator.analyticsManager.events.size
        host.showPane(AppPane.CalendarPane)
        assertTrue(active is CalendarPaneComponent)
        // A click on the pane already shown reports no panel change and tracks no second
        // PanelClick.
        host.showPane(AppPane.CalendarPane)
        assertEquals(listOf(AppPane.CalendarPane), panelChanges)
        assertEquals(listOf(AnalyticsAction.PanelClick(AppPane.CalendarPane)), ServiceLocator.analyticsManager.events.drop(tracked))

        // Returning to a pane reuses its item in the panel slot, so the items stay Mail, from
        // firstAppPane, then Calendar, with no duplicates.
        host.showPane(AppPane.MailPane)
        host.showPane(AppPane.CalendarPane)
        assertEquals(listOf(AppPane.MailPane, AppPane.CalendarPane), host.panelSlot.value.items.map { it.configuration.appPane })
    }

    @Test
    fun badgesAndAccountFollowTheirSources() {
        val host = host()
        // The host mirrors the notification manager's mail and chat badge counts into its own
        // unread counts.
        ServiceLocator.notificationManager.mailBadgeCountNotify.value = 5
        ServiceLocator.notificationManager.chatBadgeCountNotify.value = 2
        waitUntil { host.mailUnreadCount.value == 5 && host.chatUnreadCount.value == 2 }
        waitUntil { host.account.value?.displayName == "Me" }

        store.update { it.copy(accounts = listOf(it.accounts[0].copy(displayName = "Renamed"))) }
        // After the store change, the AccountChange event for account 1 makes the host show the
        // new display name.
        EventBus.post(EventNotification.AccountChange(1))
        waitUntil { host.account.value?.displayName == "Renamed" }

        store.update { it.copy(provision = ProvisionEntity(aiExtraction = true, aiAgent = true)) }
        // The AppMainTabChange event rebuilds the dock from the new provision, which now has
        // aiAgent set, adding the AI agent pane.
        EventBus.post(EventNotification.AppMainTabChange)
        waitUntil { AppPane.AiAgentPane in host.dock() }
    }

    @Test
    fun errorsShowTheErrorViewAndDialog() {
        val host = host()
        // The report is repeated on each poll until showError turns true, so one report made
        // before the host reacts does not leave the test waiting.
        waitUntil { host.errorsManager.report(IllegalStateException("sync failed")); host.showError.value }
        // OK hides the error view.
        host.onShowErrorOk()
        assertFalse(host.showError.value)

        // The error dialog is held in errorDialogSlot; calling the dialog's own onDismiss empties
        // the slot again.
        host.onShowErrorDialog()
        val dialog = host.errorDialogSlot.value.child!!.instance
        dialog.onDismiss()
        assertNull(host.errorDialogSlot.value.child)

        // Settings opens a new router window titled "Settings".
        host.onShowSettings()
        assertEquals("Settings", router.windows.last().title)
    }

    @Test
    fun requestsReachTheirPanes() = runBlocking {
        // The test-bed domain and aiExtraction are expected to turn on the mail pane's quick
        // agent. The folder named Outbox carries type 4, the type that the showOutbox check below
        // waits for.
        store.update {
            it.copy(
                accounts = listOf(it.accounts[0].copy(isTestBedDomain = true)),
                provision = ProvisionEntity(aiExtraction = true, aiAgent = true),
                folders = listOf(FolderEntity(10, 1, "Inbox", 0), FolderEntity(14, 1, "Outbox", 4)),
            )
        }
        val host = host()
        val mail = active as MailPaneComponent
        waitUntil { mail.useQuickAgent.value }
        // While mail is the active pane, view mode toggling and Refresh reach the mail pane, and
        // Refresh reports it was handled.
        host.toggleViewMode()
        waitUntil { mail.viewMode.value == ViewMode.QuickAgent }
        assertTrue(host.onMenuAction(MenuAction.Refresh))
        // Opens account 1's outbox in the mail pane's list.
        host.showOutbox(1)
        waitUntil { mail.children.value.listChild?.instance?.folder?.value?.type == 4 }

        // Switches to the calendar pane and opens the detail of event 7, which setUp seeded as
        // "Review".
        host.showEvent(EventId(7))
        val calendar = active as CalendarPaneComponent
        waitUntil { calendar.eventDetail.value?.title == "Review" }
        // With calendar active, the toggle leaves mail's view mode unchanged and Refresh is not
        // handled.
        host.toggleViewMode()
        assertEquals(ViewMode.QuickAgent, mail.viewMode.value)
        assertFalse(host.onMenuAction(MenuAction.Refresh))

        // The first showChat only brings up the chat pane, so its item stays null. A second call
        // made while chat is active sets the item.
        host.showChat(ChatItemEntity(1, 1, "first"))
        val chat = active as ChatPaneComponent
        assertNull(chat.chatItem.value)
        host.showChat(ChatItemEntity(2, 1, "hello"))
        assertEquals("hello", chat.chatItem.value?.text)

        // The question is loaded as part of the agent page's first URL, as the check on loadedUrls
        // shows.
        router.showOfficeOracle("What is due today?")
        waitUntil { (active as? AiAgentPaneComponent)?.webComponent != null }
        val agent = active as AiAgentPaneComponent
        host.showPane(AppPane.MailPane)
        // Asking again after switching to mail brings back the same agent component, and the
        // question reaches the page as a script rather than a new load.
        router.showOfficeOracle("And tomorrow?")
        waitUntil { active === agent }
        val browser = agent.browserView!!.browser
        browser.awaitLoads()
        assertTrue(browser.loadedUrls.first().contains("What"))
        waitUntil { browser.executedScripts.any { "And tomorrow?" in it } }
        // While the agent pane is active, a further question also goes in by script.
        router.showOfficeOracle("Next week?")
        waitUntil { browser.executedScripts.any { "Next week?" in it } }
    }

    @Test
    fun aToastActionRuns() = runBlocking {
        val host = host()
        val toast = ToastBarState(ToastBarType.ArchiveOrJunk, "No archive folder", ToastAction("Settings", ToastActionType.ArchiveSetting))
        host.updateToastBarState(toast)
        // The toast flow's replay cache holds exactly the latest state.
        assertEquals(toast, host.toastBarState.replayCache.single())
        // Performing the ArchiveSetting action opens a Settings window whose text names that
        // action.
        host.onToastAction(ToastActionType.ArchiveSetting, ToastActionType.ArchiveSetting, SnackbarResult.ActionPerformed)
        assertEquals("Settings", router.windows.last().title)
        assertTrue(router.windows.last().text.contains("ArchiveSetting"))
    }
}
