package so.rework.app.ui.model

import com.ninefolders.hd3.domain.model.virtual.Account
import so.rework.app.ui.model.threads.Thread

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
) {
    /**
     * Null too when the message has no extraction. Of events sharing the id the first is used; a
     * missing title becomes "".
     */
    companion object {
        /**
         * The event eventId of the message's extraction, attended by all but the account's own
         * addresses; null when the message has no such event.
         */
        fun extractEventData(account: Account, message: Thread.Message, eventId: String): ExtractedEventData? =
            message.aiExtraction?.events?.firstOrNull { it.id == eventId }?.let { event ->
                ExtractedEventData(
                    title = event.title ?: "",
                    startTime = event.startDate,
                    endTime = event.endDate,
                    allDay = event.allDay,
                    location = event.location,
                    attendees = event.attendees.map { it.email }.filterNot { it in account.emailWithAlias },
                )
            }
    }
}
