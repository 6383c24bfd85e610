/*
 * Tests the AI dashboard pane end to end against a temporary store. setUp writes two messages with
 * AI-extracted tasks and events, builds the pane, resumes its lifecycle and waits for the web view
 * to load. It then takes the page's native bridge object from the window. Tests call that bridge
 * the way the page's script would, passing a JsFunction as the callback, and read the answers
 * through call and json. Stored results are checked through the message repository, and navigation
 * requests are caught by the recording Router.
 */
package so.rework.app.ui.screens.dashboard

import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.MessageEntity
import com.ninefolders.hd3.domain.entity.OrganizationMemberEntity
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.DateFormatOption
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import com.ninefolders.hd3.domain.model.virtual.Account
import com.rework.foundation.model.ai.*
import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.browser.callback.ConfirmCallback
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import com.teamdev.jxbrowser.js.JsFunction
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.LocalStore
import so.rework.app.data.ServiceLocator
import so.rework.app.data.StoreData
import so.rework.app.data.controller.AiIntelligenceController
import so.rework.app.data.repository.MessageRepository
import so.rework.app.ui.model.DialogUserAction
import so.rework.app.ui.model.ExtractedEventData
import so.rework.app.ui.model.WebContextAction
import so.rework.app.ui.screens.base.component.DefaultToastComponent
import so.rework.app.ui.screens.base.view.dialog.DevToolsView
import so.rework.app.ui.screens.mail.detail.threads.UserCacheHandler
import so.rework.app.ui.utils.EventBus
import so.rework.app.ui.windows.*
import so.rework.service.ai.AiService

class DashboardPaneTest {
    /**
     * Records each window argument the pane asks to open, in order, so opened() can take them
     * first in, first out; other routes go to the preview router.
     */
    private class Router : AppRouter by PreviewAppRouter() {
        val opened = mutableListOf<Any>()
        override fun showMailViewer(argument: MailViewerWindowArg) { opened.add(argument) }
        override fun showContactDetail(argument: ContactDetailWindowArg) { opened.add(argument) }
        override fun addEventWithExtractedData(account: Account, eventData: ExtractedEventData, screenType: ScreenType) { opened.add(eventData) }
    }

    @get:Rule val tmp = TemporaryFolder()
    private val lifecycle = LifecycleRegistry()
    private val router = Router()
    private lateinit var pane: DefaultDashboardPaneComponent
    private lateinit var browser: Browser
    private lateinit var page: DashboardWebViewComponent
    /**
     * A date two days ahead that every dated task and event below uses, so all schedules fall
     * under a single date entry.
     */
    private val day = DateTime.now().plusDays(2).toString("yyyy-MM-dd")

    /**
     * Builds a task due at 17:00 on day with the given id and status, titled with the id after
     * "Task".
     */
    private fun task(id: String, status: String?) = AiTaskExtraction(id, "Task $id", "${day}T17:00:00", status, "todo")

    @Before
    fun setUp() {
        // Points the shared store at this test's temporary folder before writing, so each test
        // starts from the same data.
        ServiceLocator.store.file = File(tmp.root, "store.json")
        ServiceLocator.store.update {
            StoreData(
                accounts = listOf(AccountEntity(1, "me@example.com", isDefault = true, isWorkspace = true)),
                members = listOf(OrganizationMemberEntity("kim@example.com", "Kim Lee")),
                preferences = mapOf("dashboardFilters" to """{"categories":["important"]}"""),
                messages = listOf(
                    MessageEntity(10, 1, 1, "<a@example.com>", "Plan", priorityInbox = "important", timeStamp = 2,
                        aiSummary = AiSummary("Plan", "Plan the quarter"),
                        aiExtraction = AiExtraction(
                            tasks = listOf(task("1", "todo"), task("2", "completed")),
                            events = listOf(
                                AiEventExtraction("1", "Review", "${day}T10:00:00", "${day}T11:00:00", attendees = listOf(AiPerson(email = "kim@example.com"))),
                                AiEventExtraction("2", "Dropped", "${day}T12:00:00", status = "ignore"),
                            ),
                        )),
                    MessageEntity(11, 1, 1, "<b@example.com>", "News", priorityInbox = "news", timeStamp = 1,
                        aiExtraction = AiExtraction(listOf(task("1", "todo")), listOf(AiEventExtraction("1", "Launch", day, allDay = true)))),
                ),
            )
        }
        // Reloads accounts so the app state sees the account just written.
        ServiceLocator.appStateManager.reloadAccounts()
        pane = DefaultDashboardPaneComponent(
            DefaultComponentContext(lifecycle), router, paneType = AppPane.DashboardPane, DefaultToastComponent(router, ServiceLocator),
            webViewEngine = WebViewEngine(), userCacheHandler = UserCacheHandler(ServiceLocator.organizationRepository),
        )
        // The lifecycle is resumed before the wait below checks that the web view has loaded.
        lifecycle.resume()
        waitUntil { pane.webViewLoaded.value }
        browser = pane.browser!!.apply { awaitLoads() }
        // OMNative is the object the page calls into, and the tests call it directly instead of
        // running script.
        page = browser.window.property<Any>("OMNative").get() as DashboardWebViewComponent
    }

    @After
    fun tearDown() {
        // ServiceLocator is shared across tests, so the date format and debug property that some
        // tests change are put back here.
        lifecycle.destroy()
        ServiceLocator.appStateManager.dateFormat.value = DateFormatOption.YearMonthDay
        System.clearProperty("officemail.debug")
    }

    /** The first argument the page's callback gets. */
    private fun call(method: (JsFunction) -> Unit): Any? = JsFunction().also(method).let { fn ->
        waitUntil { fn.calls.isNotEmpty() }
        // Only the first argument of the first call is returned; any later calls are ignored.
        fn.calls[0][0]
    }

    /**
     * The callback's argument must be a JSON array string, or the cast or the parse fails.
     */
    private fun json(method: (JsFunction) -> Unit) = Json.parseToJsonElement(call(method) as String).jsonArray

    /**
     * Takes one field of each object as text; a missing field fails the null assertion.
     */
    private fun JsonArray.field(name: String) = map { (it as JsonObject)[name]!!.jsonPrimitive.content }

    private fun extraction(email: Long) = ServiceLocator.messageRepository.getMessage(email)!!.aiExtraction!!

    /**
     * Statuses are read back from the repository, so they show what was stored and not what the
     * page was told.
     */
    private fun taskStatus(email: Long, id: String) = extraction(email).tasks.first { it.id == id }.status

    private fun eventStatus(email: Long, id: String) = extraction(email).events.first { it.id == id }.status

    @Test
    fun pageLoadsWithSavedFiltersAndGetsConfigAgainOnChange() {
        // The saved filter JSON is URL-encoded into the categories query parameter of the first
        // load.
        assertEquals("resources://ai-dashboard?categories=%7B%22categories%22%3A%5B%22important%22%5D%7D", browser.loadedUrls[0])
        assertTrue(browser.executedScripts.any { it.startsWith("window.changeLanguage(") })
        assertTrue(browser.executedScripts.any { it.startsWith("window.setConfig(") && "me@example.com" in it && "yyyy-MM-dd" in it })
        // The wait for the ready page comes first, so the setConfig checked next must come from
        // the date format change.
        waitUntil { page.isReady }
        ServiceLocator.appStateManager.dateFormat.value = DateFormatOption.DayMonthYear
        waitUntil { browser.executedScripts.any { it.startsWith("window.setConfig(") && "dd/MM/yyyy" in it } }
    }

    @Test
    fun schedulesTasksAndFiltersComeFromTheStore() {
        val days = json { page.getSchedules(it) }
        // All schedules share one day, so there is one date entry. The Dropped event is left out
        // because its status is ignore.
        assertEquals(listOf(day), days.field("date"))
        val schedules = days[0].array("schedules")
        assertEquals(setOf("Review", "Launch"), schedules.field("title").toSet())
        // The attendee is shown with the member's display name from the store.
        assertTrue("Kim Lee" in schedules.toString())
        // With only the news category, just message 11's all-day event remains.
        assertEquals(listOf("Launch"), json { page.getSchedules("""{"categories":["news"]}""", it) }[0].array("schedules").field("title"))

        // With no filter, all three tasks come back, the completed one included, in the order of
        // message and then task.
        assertEquals(listOf("todo", "completed", "todo"), json { page.getTasks("", it) }.field("status"))
        // Ids are built as task, message id and task id, joined by colons.
        assertEquals(listOf("task:10:1", "task:10:2"), json { page.getTasks("""{"categories":["important"],"statuses":["todo"]}""", it) }.field("id"))

        // Filters set by the page are kept as the exact string and returned unchanged.
        page.setFilters("""{"statuses":["todo"]}""")
        assertEquals("""{"statuses":["todo"]}""", call { page.getFilters(it) })
    }

    private fun JsonElement.array(name: String) = (this as JsonObject)[name]!!.jsonArray

    @Test
    fun deleteUndoCompleteAndClearChangeTheStatus() {
        // Deleting writes status ignore, and ignored tasks drop out of the list.
        assertEquals(true, call { page.deleteTask("task:10:1", it) })
        assertEquals("ignore", taskStatus(10, "1"))
        assertEquals(listOf("task:10:2", "task:11:1"), json { page.getTasks("", it) }.field("id"))
        page.undoDelete("task:10:1")
        // The undo is over once its cached status is gone.
        waitUntil { taskStatus(10, "1") == "todo" && page.cacheTaskItems.getItem(AiDashboardId.create("task:10:1")) == null }

        assertEquals(true, call { page.completeTask("task:10:1", it) })
        assertEquals("completed", taskStatus(10, "1"))
        assertEquals(true, call { page.clearTask("task:10:2", it) })
        assertEquals("todo", taskStatus(10, "2"))

        val ids = listOf("event:10:2", "event:11:1", "event:99:1")
        // Each id gets its own success flag. Event 10:2 was already ignored and still succeeds,
        // while message 99 does not exist and fails.
        assertEquals(listOf("true", "true", "false"), json { page.deleteScheduleByIds(ids, it) }.field("success"))
        assertEquals("ignore", eventStatus(11, "1"))

        // Only tasks that match the filter are deleted and their ids returned, so the completed
        // task of message 10 stays as it was.
        assertEquals(listOf("task:11:1"), json { page.deleteTaskByFilter("""{"categories":["news"]}""", it) }.field("id"))
        assertEquals("ignore", taskStatus(11, "1"))
        assertEquals("completed", taskStatus(10, "1"))

        assertEquals(true, call { page.deleteSchedule("event:10:1", it) })
        assertEquals("ignore", eventStatus(10, "1"))
        // Undo restores the status the event had before the delete, here none, rather than a fixed
        // value.
        page.undoDelete("event:10:1")
        waitUntil { eventStatus(10, "1") == null }
    }

    @Test
    fun javaScriptConfirmAsksTheUserAndAnswersThePage() {
        // Runs once for each answer with a fresh Action: Ok must reach the page as true and Cancel
        // as false.
        for ((answer, expected) in listOf(DialogUserAction.Ok to true, DialogUserAction.Cancel to false)) {
            val action = ConfirmCallback.Action().also { browser.callback(ConfirmCallback::class.java)!!.on(ConfirmCallback.Params("Delete all?"), it) }
            // The confirm text is shown in the pane's dialog, and the page gets no answer until
            // onDialogAction.
            waitUntil { pane.dialogState.value.info != null }
            assertEquals("Delete all?", pane.dialogState.value.info!!.message!!.text)
            pane.onDialogAction(answer)
            waitUntil { action.answer == expected }
        }
    }

    /**
     * Waits for the next routed argument and removes it, so each check sees a new one.
     */
    private fun opened(): Any {
        waitUntil { router.opened.isNotEmpty() }
        return router.opened.removeAt(0)
    }

    @Test
    fun openAddToCalendarAndContactUseTheRouter() {
        page.openTask("task:10:1")
        // Opening a task opens the mail viewer on the message that holds it.
        assertEquals(10L, (opened() as MailViewerWindowArg).conversation.id)
        // The result is dropped; only the getSchedules call is wanted before addToCalendar.
        json { page.getSchedules(it) }
        page.addToCalendar("event:10:1")
        // The added event keeps its title and its attendees' addresses.
        assertEquals("Review" to listOf("kim@example.com"), (opened() as ExtractedEventData).let { it.title to it.attendees })
        page.openContact("Kim", "kim@example.com")
        // The contact opens under account 1, the only account in the store.
        assertEquals("kim@example.com" to 1L, (opened() as ContactDetailWindowArg).let { it.contact.email to it.account.id })
    }

    @Test
    fun findInPageStepsThroughMatchesAndEnds() = runBlocking {
        // The page text holds the keyword twice, once capitalised, and both count as matches.
        browser.pageText = "Budget review, budget plan"
        pane.focusFindText()
        waitUntil { pane.searchState.value?.isActive == true }
        pane.onSearchKeyword("budget")
        waitUntil { pane.findResult.value?.numberOfMatches() == 2 }
        // Next moves the selection from the first match to the second, and previous moves it back.
        pane.onSearchNext()
        waitUntil { pane.findResult.value?.selectedMatch() == 2 }
        pane.onSearchPrevious()
        waitUntil { pane.findResult.value?.selectedMatch() == 1 }
        // Turning the search off clears the find result.
        pane.onSearchActivate(false)
        assertNull(pane.findResult.value)
    }

    @Test
    fun devToolsLoadsTheAddressGivenOnlyInDebugBuilds() {
        // Without the debug property, no dialog appears.
        pane.showDevTools()
        assertNull(pane.dialogState.value.info)
        System.setProperty("officemail.debug", "true")
        pane.showDevTools()
        waitUntil { pane.dialogState.value.info != null }
        (pane.dialogState.value.info!!.additionalView as DevToolsView).editText.value = "http://localhost:3000/dashboard"
        pane.onDialogAction(DialogUserAction.Ok)
        browser.awaitLoads()
        waitUntil { browser.loadedUrls.lastOrNull() == "http://localhost:3000/dashboard" }
    }

    @Test
    fun contextMenuActionAndTaskChangeRefresh() = runBlocking {
        val action = ShowContextMenuCallback.Action()
        // A context menu on a link is closed at once, and the link is kept as the selected web
        // item for the pane's own actions.
        browser.callback(ShowContextMenuCallback::class.java)!!.on(ShowContextMenuCallback.Params(linkUrl = "https://example.com/a"), action)
        assertTrue(action.closed)
        waitUntil { page.selectionWebItem.value != null }
        pane.onActionWebItem(WebContextAction.OpenLink, page.selectionWebItem.value!!)
        // OpenLink hands the link to the shell manager.
        assertTrue("https://example.com/a" in ServiceLocator.shellManager.opened)

        // A posted task change makes the pane tell the page to refresh both tasks and schedules.
        EventBus.post(EventNotification.AiTaskChanged)
        waitUntil { "window.refreshTasks()" in browser.executedScripts && "window.refreshSchedules()" in browser.executedScripts }
    }

    @Test
    fun badIdsUnknownItemsFailedRequestsAndUnknownStatusesAnswerFalseOrEmpty() {
        // Ids that cannot be parsed, unknown messages and unknown item ids all answer false.
        assertEquals(false, call { page.completeTask("not-an-id", it) })
        assertEquals(false, call { page.clearTask("task:99:1", it) })
        assertEquals(false, call { page.deleteSchedule("event:10:77", it) })
        // A filter that is not valid JSON counts as no filter, so all three tasks come back.
        assertEquals(3, json { page.getTasks("{not json", it) }.size)

        // The AI service fails: its controller works on a store that lacks the messages.
        DashboardWebViewComponent::class.java.getDeclaredField("aiIntelligenceController").apply { isAccessible = true }
            .set(page, AiIntelligenceController(MessageRepository(LocalStore(File(tmp.root, "other.json"))), AiService()))
        // With the swapped controller, writes answer false and the statuses in the main store stay
        // as they were. Reads still come from the main store.
        assertEquals(false, call { page.completeTask("task:10:1", it) })
        assertEquals(false, call { page.clearTask("task:10:2", it) })
        assertEquals(listOf("todo", "completed", "todo"), json { page.getTasks("", it) }.field("status"))
        // A task status the dashboard does not know makes getTasks answer an empty array for every
        // task, not only drop that one.
        ServiceLocator.messageRepository.run { updateAiExtraction(getMessage(11)!!, AiExtraction(listOf(task("1", "someday")))) }
        assertEquals("[]", call { page.getTasks("", it) })
    }

    @Test
    fun sampleStoreFillsTheDashboard() {
        // Needs the stubs folder under the working directory; the copy replaces the store file
        // written in setUp.
        File("stubs/sample-store.json").copyTo(ServiceLocator.store.file, overwrite = true)
        // Reloads so the copied store's accounts are seen before the page is asked again.
        ServiceLocator.appStateManager.reloadAccounts()
        // The sample only has to give at least two distinct task statuses and some schedules.
        assertTrue(json { page.getTasks("", it) }.field("status").toSet().size >= 2)
        assertTrue(json { page.getSchedules(it) }.isNotEmpty())
    }
}
