package so.rework.app.ui.screens.calendar.manager

import so.rework.app.ui.model.calendar.Event

/**
 * Holds only the result type of a progressive remote load.
 */
object CalendarProgressiveLoader {
    /**
     * One remote calendar's events of a period, reported as soon as that calendar is loaded.
     */
    data class CalendarLoadResult(
        val calendarId: Long,
        val periodKey: String,
        val events: List<Event>,
    )
}
