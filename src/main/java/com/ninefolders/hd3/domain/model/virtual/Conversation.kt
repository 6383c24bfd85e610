package com.ninefolders.hd3.domain.model.virtual

import com.ninefolders.hd3.domain.entity.MessageEntity
import com.rework.foundation.model.ai.AiExtraction

/**
 * The messages of one thread, oldest first; mailboxId is the folder of the message it was opened
 * for.
 */
data class Conversation(
    val id: Long,
    val accountId: Long,
    val mailboxId: Long,
    val categoryIndex: Long,
    val subject: String,
    val messages: List<MessageEntity>,
) {
    /**
     * Picked by timeStamp, not by list position. It is null when there are no messages, and ties
     * keep the first.
     */
    val latestEmail: MessageEntity? get() = messages.maxByOrNull { it.timeStamp }
    /**
     * The extraction comes from the latest message only.
     */
    val aiExtraction: AiExtraction? get() = latestEmail?.aiExtraction
}

data class Attachment(val id: Long, val name: String)

data class Contact(val name: String, val email: String)

enum class SearchMode {
    Default,
    Entire,
}

/**
 * How a conversation is looked up: as a whole thread or one message, in its folder or anywhere.
 */
class MessageOption {
    /**
     * By default, one message is looked up in its own folder.
     */
    var useConversation = false
    var searchMode = SearchMode.Default
}

/**
 * Mailboxes that are not one folder: a mailbox type over one account or over all accounts.
 */
object VirtualMailbox {
    /**
     * type fills the low 8 bits: account 5 with type 3 gives 5 shl 8 or 3 = 1283. type must stay
     * within 0..255.
     */
    fun getVirtualMailboxId(accountId: Long, type: Int): Long = (accountId shl 8) or type.toLong()
}
