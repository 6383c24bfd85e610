package so.rework.app.data.controller

import com.ninefolders.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import so.rework.app.data.repository.MessageRepository
import so.rework.service.ai.AiService

/**
 * Changes the status of a message's extracted tasks and events: the AI service applies the change
 * to the message's extraction as stored now, and the result is stored and returned. Reading the
 * stored one lets changes to several items of one message build on each other.
 */
class AiIntelligenceController(private val messageRepository: MessageRepository, private val service: AiService) {
    /**
     * Deleting stores the Ignore status. The event stays in the extraction.
     */
    fun deleteEvent(message: MessageEntity, eventId: String) =
        change(message) { service.changeEventStatus(it, eventId, AiEmailStatus.Ignore.serverValue) }

    /**
     * A null status clears the event's status.
     */
    fun clearEventStatus(message: MessageEntity, eventId: String) = change(message) { service.changeEventStatus(it, eventId, null) }

    fun clearTaskStatus(message: MessageEntity, taskId: String) = change(message) { service.changeTaskStatus(it, taskId, null) }

    fun requestIgnoreTask(message: MessageEntity, taskId: String) = updateTaskStatus(message, taskId, AiEmailStatus.Ignore)

    fun requestCompletedTask(message: MessageEntity, taskId: String) = updateTaskStatus(message, taskId, AiEmailStatus.Completed)

    fun updateTaskStatus(message: MessageEntity, taskId: String, status: AiEmailStatus) =
        change(message) { service.changeTaskStatus(it, taskId, status.serverValue) }

    private fun change(message: MessageEntity, request: (AiExtraction) -> AiExtraction): AiExtraction {
        // Reads the stored message by id, not the one passed in, so a stale copy can't undo an
        // earlier change. It throws when the message is gone or has no extraction.
        val current = messageRepository.getMessage(message.id)?.aiExtraction ?: error("message ${message.id} has no extraction")
        // Stored before it is returned. If the service throws, nothing is stored.
        return request(current).also { messageRepository.updateAiExtraction(message, it) }
    }
}
