package com.ninefolders.hd3.domain.entity

import com.ninefolders.hd3.domain.entity.values.Address
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiSummary
import kotlinx.serialization.Serializable

/**
 * A synced message in the local store. messageId is the message's Message-ID header.
 */
@Serializable
data class MessageEntity(
    val id: Long,
    val accountKey: Long,
    val mailboxKey: Long,
    val messageId: String,
    val subject: String = "",
    val from: Address? = null,
    val to: List<Address> = emptyList(),
    val body: String = "",
    val timeStamp: Long = 0,
    val read: Boolean = false,
    val priorityInbox: String? = null,
    val categoryIndex: Long = 0,
    val aiExtraction: AiExtraction? = null,
    val aiSummary: AiSummary? = null,
)

/**
 * A mail folder in the local store; type is the folder's mailbox type (0 inbox, 3 trash, 4 outbox,
 * 7 junk, 13 archive).
 */
@Serializable
data class FolderEntity(
    val id: Long,
    val accountId: Long,
    val displayName: String,
    val type: Int = 0,
)

/**
 * A member of the workspace's organization.
 */
@Serializable
data class OrganizationMemberEntity(
    val email: String,
    val name: String,
    val photo: String? = null,
)
