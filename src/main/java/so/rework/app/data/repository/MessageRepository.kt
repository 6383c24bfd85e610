package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiExtraction
import so.rework.app.data.LocalStore

class MessageRepository(private val store: LocalStore) {
    fun getMessage(id: Long): MessageEntity? = store.read().messages.firstOrNull { it.id == id }

    /** The message of an account with the Message-ID header messageId. */
    fun findByMessageId(accountId: Long, messageId: String): MessageEntity? =
        store.read().messages.firstOrNull { it.accountKey == accountId && it.messageId == messageId }

    /**
     * The message with the Message-ID in one of the accounts.
     */
    fun getMessageByMessageId(messageId: String, accountIds: Set<Long>): MessageEntity? =
        store.read().messages.firstOrNull { it.messageId == messageId && it.accountKey in accountIds }

    /**
     * Replaces the stored message of the same id.
     */
    fun saveMessage(message: MessageEntity) {
        // An unknown id saves nothing. Nothing is ever inserted.
        store.update { data -> data.copy(messages = data.messages.map { if (it.id == message.id) message else it }) }
    }

    /**
     * Only the id of the passed message is used. Its other fields are ignored.
     */
    fun updateAiExtraction(message: MessageEntity, aiExtraction: AiExtraction) = change(message.id) { it.copy(aiExtraction = aiExtraction) }

    /**
     * Gives an ignored task back the status it had (none when status is null), before the AI
     * service is told.
     */
    fun undoIgnoreTaskId(emailId: Long, taskId: Long, status: AiEmailStatus?) = change(emailId) { message ->
        message.copy(aiExtraction = message.aiExtraction?.let { extraction ->
            extraction.copy(tasks = extraction.tasks.map { if (it.id == taskId.toString()) it.copy(status = status?.value) else it })
        })
    }

    /**
     * Unlike tasks, an event's status is always cleared to none. Ids are compared as the Long's
     * text.
     */
    fun undoIgnoreEventId(emailId: Long, eventId: Long) = change(emailId) { message ->
        message.copy(aiExtraction = message.aiExtraction?.let { extraction ->
            extraction.copy(events = extraction.events.map { if (it.id == eventId.toString()) it.copy(status = null) else it })
        })
    }

    /**
     * No change when the id isn't stored.
     */
    private fun change(id: Long, change: (MessageEntity) -> MessageEntity) {
        store.update { data -> data.copy(messages = data.messages.map { if (it.id == id) change(it) else it }) }
    }
}
