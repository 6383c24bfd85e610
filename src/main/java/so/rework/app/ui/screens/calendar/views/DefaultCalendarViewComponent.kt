/*
 * Loads and holds the events of the month around focusDate, which is fixed to the day the
 * component is made. loadEvents computes the month's period key and millisecond bounds, publishes
 * the local events at once, and then hands the remote part to EventsQueryLoader with
 * onCalendarLoaded as its progress callback. Each reported calendar replaces its own remote events
 * in the list, and when the loader returns, the list is set again from the local and returned
 * remote events, sorted by start.
 */
package so.rework.app.ui.screens.calendar.views

import android.util.Log
import com.arkivanov.decompose.ComponentContext
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.WeekFields
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.calendar.Event
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.screens.calendar.manager.CalendarProgressiveLoader.CalendarLoadResult
import so.rework.app.ui.screens.calendar.manager.QueryKey

/**
 * The calendar's events of the focus month: local events from the store, then each remote
 * calendar's events as it is loaded, then the whole list.
 */
class DefaultCalendarViewComponent(componentContext: ComponentContext) : BaseComponent(componentContext) {
    val calendarProvider = ServiceLocator.calendarProvider
    /**
     * Defaults to the locale's first day of the week and is passed to monthRange with each month.
     */
    internal val _startDayOfWeek = MutableStateFlow<DayOfWeek>(WeekFields.of(Locale.getDefault()).firstDayOfWeek)

    val focusDate: LocalDate = LocalDate.now()

    private val _events = MutableStateFlow<List<Event>>(emptyList())
    val events: StateFlow<List<Event>> = _events.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Cancelling the running query stops an older load at its next suspension point, so it does
     * not publish over a newer one.
     */
    private var queryJob: Job? = null

    /**
     * Runs the events query of the focus month, in place of one still running. refreshRemote
     * deletes the stored remote events first; refreshOnlyLocal leaves the server alone.
     */
    fun loadEvents(refreshRemote: Boolean = false, refreshOnlyLocal: Boolean = false) {
        queryJob?.cancel()
        queryJob = coroutineScope.launch {
            _loading.value = true
            // YearMonth.toString writes the key as year-month, the same text that YearMonth.parse
            // reads back in getTimeBoundariesForPeriod.
            val periodKey = formatMonthIndex(YearMonth.from(focusDate))
            val (startMillis, endMillis) = getTimeBoundariesForPeriod(periodKey, focusDate)
            val localEvents = withContext(Dispatchers.IO) { calendarProvider.getEvents(startMillis, endMillis, remote = false) }
            // The local events are shown before any remote work begins.
            _events.value = localEvents
            val loader = EventsQueryLoader(refreshOnlyLocal, this@DefaultCalendarViewComponent, focusDate, periodKey, refreshRemote)
            // onCalendarLoaded is handed in as the loader's progress callback, so calendars can
            // show up before the loader returns.
            val remoteEvents = withContext(Dispatchers.IO) { loader(QueryKey(periodKey), ::onCalendarLoaded) }
            // The final list is rebuilt from localEvents and the returned remote events, which
            // drops anything the progress callbacks added.
            _events.value = (localEvents + remoteEvents).sortedBy { it.startMillis }
            _loading.value = false
        }
    }

    private fun onCalendarLoaded(result: CalendarLoadResult) {
        // Removes only the remote events of result.calendarId before adding the new ones, so a
        // calendar reported twice is not listed twice, while local events and other calendars
        // stay.
        _events.value = (_events.value.filterNot { it.remote && it.calendarId == result.calendarId } + result.events)
            .sortedBy { it.startMillis }
    }

    fun getTimeBoundariesForPeriod(periodKey: String, focusDate: LocalDate): Pair<Long, Long> {
        // monthRange gives two local date-times, which are read in the system default zone and
        // turned into epoch milliseconds.
        val (start, end) = calendarProvider.monthRange(YearMonth.parse(periodKey), _startDayOfWeek.value)
        val zone = ZoneId.systemDefault()
        return start.atZone(zone).toInstant().toEpochMilli() to end.atZone(zone).toInstant().toEpochMilli()
    }

    fun formatMonthIndex(yearMonth: YearMonth): String = yearMonth.toString()

    /**
     * Reads the stored remote events of the range straight from the provider, on the caller's
     * thread.
     */
    fun getEventsRemoteLocalDB(startMillis: Long, endMillis: Long): List<Event> =
        calendarProvider.getEvents(startMillis, endMillis, remote = true)

    /**
     * RemoteEventsProgressiveLoad acts as the suspend block and runs on the IO dispatcher with
     * this component, the period and the callback.
     */
    suspend fun loadRemoteEventsProgressive(
        focusDate: LocalDate,
        periodKey: String,
        refreshRemote: Boolean,
        progressiveCallback: (CalendarLoadResult) -> Unit,
    ): List<Event> = withContext(
        Dispatchers.IO,
        RemoteEventsProgressiveLoad(this, periodKey, focusDate, refreshRemote, progressiveCallback),
    )
}

/**
 * Reports one calendar's events of the period to the query's progress callback.
 */
internal fun dispatchProgressiveEvents(
    component: DefaultCalendarViewComponent,
    calendarId: Long,
    events: List<Event>,
    periodKey: String,
    onProgress: (CalendarLoadResult) -> Unit,
) {
    // Logs the calendar, the event count and the period before reporting.
    Log.d("CalendarView", "Calendar $calendarId loaded ${events.size} events for $periodKey (${component.focusDate})")
    onProgress(CalendarLoadResult(calendarId, periodKey, events))
}
