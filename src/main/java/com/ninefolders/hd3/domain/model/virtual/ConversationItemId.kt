package com.ninefolders.hd3.domain.model.virtual

/**
 * One message of a conversation, as lists and the thread view name it.
 */
data class ConversationItemId(val conversationId: Long, val messageId: Long)
