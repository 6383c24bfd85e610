/*
 * Supplies the events for one calendar period as a suspend function object. It ignores the query
 * key and, unless only local data is refreshed, hands its stored date, period key and
 * remote-refresh flag to the component's progressive remote load.
 */
package so.rework.app.ui.screens.calendar.views

import java.time.LocalDate

import so.rework.app.ui.model.calendar.Event
import so.rework.app.ui.screens.calendar.manager.CalendarProgressiveLoader.CalendarLoadResult
import so.rework.app.ui.screens.calendar.manager.QueryKey

/**
 * 获取器：处理实际的事件数据加载
 */
internal class EventsQueryLoader(
    private val refreshOnlyLocal: Boolean,
    private val component: DefaultCalendarViewComponent,
    private val focusDate: LocalDate,
    private val periodKey: String,
    private val refreshRemote: Boolean
) : suspend (QueryKey, (CalendarLoadResult) -> Unit) -> List<Event> {

    override suspend fun invoke(queryKey: QueryKey, progressiveCallback: (CalendarLoadResult) -> Unit): List<Event> {
        // 仅刷新本地时不加载远端事件
        if (refreshOnlyLocal){
            return emptyList();
        } else {
            // The progress callback passes through unchanged, so partial results come from the
            // component's loader, not from this class.
            return component.loadRemoteEventsProgressive(focusDate, periodKey, refreshRemote, progressiveCallback)
        }

    }
}
