package so.rework.app.ui.screens.calendar

import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.calendar.Event
import so.rework.app.ui.screens.base.AppPaneComponent
import so.rework.app.ui.screens.calendar.views.DefaultCalendarViewComponent

/**
 * The calendar pane: the focus month's events and the detail of the event shown, if any.
 */
interface CalendarPaneComponent : AppPaneComponent {
    val calendarViewComponent: DefaultCalendarViewComponent
    /**
     * Null while no event detail is shown.
     */
    val eventDetail: StateFlow<Event?>

    /**
     * Publishes the event with this id through eventDetail.
     */
    fun showEventDetail(eventId: EventId)

    fun closeEventDetail()
}
