// Stand-in for the remote calendar server of the account: it holds calendars with their events,
// expands recurring events to instances and answers for the range of the months asked.
package so.rework.app.remote

import java.io.IOException
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * An event; with repeatEveryDays > 0 it recurs count times, that many days apart.
 */
data class RemoteEvent(
    val id: Long,
    val title: String,
    val start: LocalDateTime,
    val end: LocalDateTime,
    val location: String? = null,
    val repeatEveryDays: Long = 0,
    val count: Int = 1,
)

/**
 * One occurrence of an event; its id is the event's id * 1000 + the occurrence's number.
 */
data class RemoteInstance(
    val id: Long,
    val title: String,
    val begin: LocalDateTime,
    val end: LocalDateTime,
    val location: String?,
)

/**
 * A calendar. A failing calendar answers with an error; with a gate, it answers once the gate opens.
 */
class RemoteCalendar(
    val id: Long,
    val name: String,
    val events: MutableList<RemoteEvent> = CopyOnWriteArrayList(),
    @Volatile var failing: Boolean = false,
    @Volatile var gate: CountDownLatch? = null,
)

class RemoteCalendarServer {
    /** While false, every request fails as when the server can't be reached. */
    @Volatile
    var reachable = true
    val calendars: MutableList<RemoteCalendar> = CopyOnWriteArrayList()

    fun calendarIds(): List<Long> = answer { calendars.map { it.id } }

    /**
     * The instances of calendarId's events that overlap [from, until).
     */
    fun instances(calendarId: Long, from: LocalDateTime, until: LocalDateTime): List<RemoteInstance> = answer {
        val calendar = calendars.first { it.id == calendarId }
        calendar.gate?.await()
        if (calendar.failing) throw IOException("calendar $calendarId failed")
        calendar.events.flatMap { event ->
            (0 until maxOf(event.count, 1)).map { n ->
                val shift = event.repeatEveryDays * n
                RemoteInstance(event.id * 1000 + n, event.title, event.start.plusDays(shift), event.end.plusDays(shift), event.location)
            }
        }.filter { it.begin < until && it.end > from }
    }

    private fun <T> answer(block: () -> T): T = if (reachable) block() else throw IOException("server unreachable")

    companion object {
        /** A server with one team calendar: a weekly meeting on the Mondays around this month. */
        fun sample() = RemoteCalendarServer().apply {
            val monday = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            calendars += RemoteCalendar(100, "Team").apply {
                events += RemoteEvent(100001, "Team meeting", monday.atTime(10, 0), monday.atTime(11, 0), "Room 1", 7, 10)
            }
        }
    }
}
