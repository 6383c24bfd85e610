package so.rework.app.data.calendar

import android.util.Log
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import so.rework.app.data.LocalStore
import so.rework.app.remote.RemoteCalendarServer
import so.rework.app.ui.model.calendar.Event

/**
 * The calendar events of the local store, local and remote; the remote part is what the remote
 * calendar server answered last.
 */
class CalendarProvider(private val store: LocalStore, private val server: RemoteCalendarServer) {
    /**
     * Ranges are half-open. For [10, 20), an event [5, 10) is left out and [19, 25) is taken in.
     * Only events of the asked kind, local or remote, are returned, earliest start first.
     */
    fun getEvents(startMillis: Long, endMillis: Long, remote: Boolean): List<Event> =
        store.read().calendarEvents
            .filter { it.remote == remote && it.startMillis < endMillis && it.endMillis > startMillis }
            .sortedBy { it.startMillis }

    /**
     * Looks at local and remote events alike.
     */
    fun getEvent(id: Long): Event? = store.read().calendarEvents.firstOrNull { it.id == id }

    /**
     * Local events stay. Every remote one goes, whatever its calendar.
     */
    fun deleteRemoteEventsOnDB() {
        store.update { data -> data.copy(calendarEvents = data.calendarEvents.filterNot { it.remote }) }
    }

    /**
     * The month's days in whole weeks starting on startDayOfWeek: [start, end).
     */
    fun monthRange(month: YearMonth, startDayOfWeek: DayOfWeek): Pair<LocalDateTime, LocalDateTime> {
        // If the 1st is a Wednesday and weeks start on Monday, start is two days before the 1st.
        val start = month.atDay(1).with(TemporalAdjusters.previousOrSame(startDayOfWeek))
        // Adding a day before nextOrSame keeps the last day inside the exclusive end. A month
        // ending on a Monday would otherwise end at that Monday's start and lose it.
        val end = month.atEndOfMonth().plusDays(1).with(TemporalAdjusters.nextOrSame(startDayOfWeek))
        return start.atStartOfDay() to end.atStartOfDay()
    }

    /**
     * Asks the server for each calendar's instances in the months, writes them to the store in
     * place of that calendar's stored ones of the range, then calls back for that calendar with
     * the range (DTSTART, DTEND in millis, DURATION). A calendar that fails is logged and skipped.
     */
    fun queryRemoteInstancesWithICal(
        months: List<Pair<YearMonth, String>>,
        startDayOfWeek: DayOfWeek,
        callback: (calendarId: Long, dtstart: Long, dtend: Long, duration: String) -> Unit,
    ) {
        val calendarIds = server.calendarIds()
        // The second value of each pair only labels the log line.
        for ((month, monthIndex) in months) {
            val (from, until) = monthRange(month, startDayOfWeek)
            // The millis are in the system's time zone, as are the events' own.
            val dtstart = from.millis()
            val dtend = until.millis()
            for (calendarId in calendarIds) {
                // One calendar or month failing, the callback included, doesn't stop the others. A
                // failed fetch leaves that calendar's stored events for the range as they were.
                try {
                    val instances = server.instances(calendarId, from, until).map {
                        Event(it.id, calendarId, it.title, it.begin.millis(), it.end.millis(), it.location, remote = true)
                    }
                    // Removal and insertion happen in one update, so no read sees the calendar
                    // half replaced. Stored events that only overlap the range edge are dropped
                    // too and come back only if the server returns them.
                    store.update { data ->
                        data.copy(calendarEvents = data.calendarEvents.filterNot {
                            it.remote && it.calendarId == calendarId && it.startMillis < dtend && it.endMillis > dtstart
                        } + instances)
                    }
                    // The duration is ISO-8601 in hours: a five-week range is "PT840H".
                    callback(calendarId, dtstart, dtend, Duration.between(from, until).toString())
                } catch (e: Exception) {
                    Log.e("CalendarProvider", "Calendar $calendarId failed for $monthIndex", e)
                }
            }
        }
    }

    private fun LocalDateTime.millis() = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
}
