package so.rework.app.ui.model.calendar

import kotlinx.serialization.Serializable

/**
 * A calendar event as the local store keeps it: a local event, or an instance of a remote
 * calendar's event (remote), written by the last remote query.
 */
@Serializable
data class Event(
    val id: Long,
    val calendarId: Long,
    val title: String,
    val startMillis: Long,
    val endMillis: Long,
    val location: String? = null,
    val remote: Boolean = false,
)
