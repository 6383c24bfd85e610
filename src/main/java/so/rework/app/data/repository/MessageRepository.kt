package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.MessageEntity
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
        store.update { data -> data.copy(messages = data.messages.map { if (it.id == message.id) message else it }) }
    }
}
