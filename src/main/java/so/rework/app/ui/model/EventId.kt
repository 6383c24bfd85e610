package so.rework.app.ui.model

/**
 * A calendar event, by its id in the local store.
 */
data class EventId(val id: Long)

/**
 * An event the AI found in a message, to be added to the calendar.
 */
data class ExtractedEventData(
    val title: String,
    val startTime: String?,
    val endTime: String?,
    val allDay: Boolean,
    val location: String?,
    val attendees: List<String>,
)
