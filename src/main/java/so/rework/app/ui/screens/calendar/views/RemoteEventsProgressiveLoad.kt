/*
 * Loads remote events for one period step by step. It computes the period's millisecond bounds,
 * optionally clears stored remote events, then asks the calendar provider for remote instances of
 * the focus month. For each provider callback it launches a RemoteEventsCallback on IO to report
 * that calendar's events. It returns the stored remote events within the bounds, or an empty list
 * on any exception.
 */
package so.rework.app.ui.screens.calendar.views

import android.util.Log

import java.time.LocalDate
import java.time.YearMonth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import so.rework.app.ui.model.calendar.Event
import so.rework.app.ui.screens.calendar.manager.CalendarProgressiveLoader.CalendarLoadResult

/**
 * 远端事件渐进式加载
 */
internal class RemoteEventsProgressiveLoad(
    private val component: DefaultCalendarViewComponent,
    private val periodKey: String,
    private val focusDate: LocalDate,
    private val refreshRemote: Boolean,
    private val onProgress: (CalendarLoadResult) -> Unit
) : suspend (CoroutineScope) -> List<Event> {

    override suspend fun invoke(scope: CoroutineScope): List<Event> = try {
        val (startMillis, endMillis) = component.getTimeBoundariesForPeriod(periodKey, focusDate)

        Log.d("CalendarView", "🌐 [Load] Starting remote progressive load: periodKey=$periodKey, refreshRemote=$refreshRemote, range=$startMillis~$endMillis")

        // Clearing before the query keeps remote rows from earlier loads out of the final read.
        if (refreshRemote){
            // Delete remote Events first
            component.calendarProvider.deleteRemoteEventsOnDB()
        }

        // Only the focus month is queried, paired below with its index string, even when the
        // period covers other months.
        val importantMonths = listOf(
            focusDate.let { YearMonth.from(it) }  // 焦点月份
        )

        val uncachedMonths = importantMonths.map { yearMonth ->
            yearMonth to component.formatMonthIndex(yearMonth)
        }

        // 每个日历的远端实例写入本地库后，再按日历分发进度
        component.calendarProvider.queryRemoteInstancesWithICal(
            uncachedMonths,
            component._startDayOfWeek.value) { calendarId, dtstart, dtend, duration ->

            component.coroutineScope.launch(context = Dispatchers.IO, block = RemoteEventsCallback(
                component,
                startMillis,
                endMillis,                    // timeRangeEnd
                calendarId,
                periodKey,
                onProgress
            ))
        }

        // Launched callbacks are not awaited, so this read may miss events that later arrive only
        // through onProgress.
        component.getEventsRemoteLocalDB(startMillis, endMillis)
    } catch (e: Exception) {
        Log.e("CalendarView", "Error in progressive remote loading", e)
        emptyList()
    }
}
