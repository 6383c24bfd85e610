/*
 * Tests how DefaultCalendarPaneComponent combines local and remote calendar events. The store
 * starts with a local "Dentist" event and a stale remote event. The shared remote server holds a
 * Work calendar, with Review and a weekly Standup of three occurrences, and a Home calendar with
 * Gym. Opening or resuming the pane runs a sync that removes stored remote events and shows each
 * calendar's events as that calendar loads. onActivated refreshes from the store without syncing,
 * and onSyncNow syncs on demand. awaitSynced treats the stale event's removal as the sign that a
 * sync has run.
 */
package so.rework.app.ui.screens.calendar

import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.pause
import com.arkivanov.essenty.lifecycle.resume
import com.ninefolders.hd3.domain.model.AppPane
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.ServiceLocator
import so.rework.app.remote.RemoteCalendar
import so.rework.app.remote.RemoteEvent
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.calendar.Event
import so.rework.app.ui.screens.base.component.DefaultToastComponent
import so.rework.app.ui.windows.PreviewAppRouter

class CalendarPaneTest {
    private val server = ServiceLocator.remoteCalendarServer
    private val store = ServiceLocator.store
    /**
     * The first day of the current month; every event in these tests is placed on it.
     */
    private val day = LocalDate.now().withDayOfMonth(1)
    private val lifecycle = LifecycleRegistry()
    private lateinit var work: RemoteCalendar
    private lateinit var home: RemoteCalendar

    /**
     * Converts local time to epoch millis in the system zone, the form the store's Event takes.
     */
    private fun LocalDateTime.millis() = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** A remote event of a calendar the server no longer has: only a sync's delete removes it. */
    private val stale = Event(99, 9, "Stale", day.atTime(7, 0).millis(), day.atTime(8, 0).millis(), remote = true)

    @Before
    fun setUp() {
        store.file = File(Files.createTempDirectory("calendar").toFile(), "store.json")
        store.update {
            it.copy(calendarEvents = listOf(Event(1, 0, "Dentist", day.atTime(12, 0).millis(), day.atTime(13, 0).millis()), stale))
        }
        // The server is shared, so reachability and its calendars are reset before each test.
        server.reachable = true
        server.calendars.clear()
        work = RemoteCalendar(1, "Work").apply {
            events += RemoteEvent(11, "Review", day.atTime(9, 0), day.atTime(10, 0))
            // Repeating every 7 days with a count of 3 yields three Standup entries, so a full
            // sync stores five remote events.
            events += RemoteEvent(12, "Standup", day.atTime(8, 0), day.atTime(8, 15), repeatEveryDays = 7, count = 3)
        }
        home = RemoteCalendar(2, "Home").apply { events += RemoteEvent(21, "Gym", day.atTime(18, 0), day.atTime(19, 0)) }
        server.calendars += listOf(work, home)
    }

    @After
    fun tearDown() {
        // Releases Home's gate in case a test left it closed, so no load stays blocked past the
        // test.
        home.gate?.countDown()
        lifecycle.destroy()
    }

    /**
     * Every pane in a test runs on that test's single lifecycle, which tearDown destroys.
     */
    private fun openPane(firstEventId: EventId? = null): DefaultCalendarPaneComponent {
        val appRouter = PreviewAppRouter()
        val pane = DefaultCalendarPaneComponent(
            DefaultComponentContext(lifecycle),
            webViewEngine = WebViewEngine(),
            appRouter,
            firstEventId = firstEventId,
            paneType = AppPane.CalendarPane,
            DefaultToastComponent(appRouter, ServiceLocator),
        )
        lifecycle.resume()
        return pane
    }

    private fun DefaultCalendarPaneComponent.titles() = calendarViewComponent.events.value.map { it.title }.sorted()

    /** Waits until the sync of the open (debounced resume) has ended with the given titles shown. */
    private fun DefaultCalendarPaneComponent.awaitSynced(vararg titles: String) = waitUntil {
        stale !in store.read().calendarEvents && !calendarViewComponent.loading.value && titles() == titles.sorted()
    }

    /**
     * The titles after a full sync: the local Dentist plus Gym, Review and three Standups.
     */
    private val all = arrayOf("Dentist", "Gym", "Review", "Standup", "Standup", "Standup")

    @Test
    fun openingShowsLocalEventsThenEachCalendarAsItLoadsThenTheWholeList() {
        // The gate holds Home's load, so Work's events and the local Dentist show while Gym does
        // not.
        home.gate = CountDownLatch(1)
        val pane = openPane()
        waitUntil { "Review" in pane.titles() }
        assertTrue("Dentist" in pane.titles())
        assertTrue("Gym" !in pane.titles())

        home.gate!!.countDown()
        pane.awaitSynced(*all)
        // Review, three Standups and Gym; the stale remote event has been removed.
        assertEquals(5, store.read().calendarEvents.count { it.remote })
    }

    @Test
    fun syncDeletesStoredRemoteEventsFirstWhileALocalRefreshLeavesThemAlone() {
        val pane = openPane()
        pane.awaitSynced(*all)

        work.events += RemoteEvent(13, "Planning", day.atTime(14, 0), day.atTime(15, 0))
        store.update { it.copy(calendarEvents = it.calendarEvents + Event(2, 0, "Lunch", day.atTime(12, 0).millis(), day.atTime(13, 0).millis())) }
        // A local refresh shows only the store's local events, Dentist and Lunch. The five stored
        // remote events stay, and Planning is not fetched.
        pane.onActivated()
        waitUntil { !pane.calendarViewComponent.loading.value && pane.titles() == listOf("Dentist", "Lunch") }
        val stored = store.read().calendarEvents.filter { it.remote }
        assertEquals(5, stored.size)
        assertTrue(stored.none { it.title == "Planning" })
    }

    @Test
    fun aFailingCalendarIsSkippedAndAFailingLoadGivesAnEmptyList() {
        // Work fails, so only Gym is synced alongside the local Dentist.
        work.failing = true
        val pane = openPane()
        pane.awaitSynced("Dentist", "Gym")

        // With the server unreachable, a manual sync leaves only the local event, and no remote
        // events remain stored.
        server.reachable = false
        pane.onSyncNow()
        waitUntil { !pane.calendarViewComponent.loading.value && pane.titles() == listOf("Dentist") }
        assertTrue(store.read().calendarEvents.none { it.remote })
    }

    @Test
    fun returningToThePaneRunsASync() {
        val pane = openPane()
        pane.awaitSynced(*all)

        // The stale event is put back and Planning is added; pausing and resuming runs a sync that
        // removes the former and adds the latter.
        store.update { it.copy(calendarEvents = it.calendarEvents + stale) }
        work.events += RemoteEvent(13, "Planning", day.atTime(14, 0), day.atTime(15, 0))
        lifecycle.pause()
        lifecycle.resume()
        pane.awaitSynced(*all, "Planning")
    }

    @Test
    fun showEventOpensTheDetailWhenOnTopAndWhenOpenedWithFirstEventId() {
        // A pane opened with firstEventId shows that event's detail.
        val pane = openPane(firstEventId = EventId(1))
        waitUntil { pane.eventDetail.value?.title == "Dentist" }

        pane.awaitSynced(*all)
        // After the sync, this id opens the Gym event's detail.
        pane.showEventDetail(EventId(21000))
        waitUntil { pane.eventDetail.value?.title == "Gym" }
        pane.closeEventDetail()
        assertEquals(null, pane.eventDetail.value)
    }
}
