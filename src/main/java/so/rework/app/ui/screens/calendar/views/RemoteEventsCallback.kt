/*
 * Reads the remote events stored in the local database for the period's millisecond range and
 * keeps only those of one calendar. It then hands them to dispatchProgressiveEvents on the main
 * dispatcher, which reports them through onProgress.
 */
package so.rework.app.ui.screens.calendar.views

import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import so.rework.app.ui.screens.calendar.manager.CalendarProgressiveLoader.CalendarLoadResult

internal class RemoteEventsCallback(
    private val component: DefaultCalendarViewComponent,
    private val startMillis: Long,
    private val endMillis: Long,
    private val calendarId: Long,
    private val periodKey: String,
    private val onProgress: (CalendarLoadResult) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // This reads every calendar's events in the range, and the filter below narrows them,
            // so each invocation rereads the whole range.
            val updatedRemoteEvents = component.getEventsRemoteLocalDB(startMillis, endMillis)
            val calendarEvents = updatedRemoteEvents.filter { it.calendarId == calendarId }
            // Dispatch runs in a new coroutine on the component's scope, not on the passed scope,
            // and is not awaited, so exceptions thrown there escape the catch below.
            component.coroutineScope.launch(Dispatchers.Main) {
                dispatchProgressiveEvents(
                    component,
                    calendarId,
                    calendarEvents,
                    periodKey,
                    onProgress
                )
            }
        } catch (e: Exception) {
            Log.e("CalendarView", "Error in progressive callback for calendar $calendarId", e)
        }
    }
}
