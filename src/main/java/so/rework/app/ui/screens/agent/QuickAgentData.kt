/*
 * Holds a thread's subject, account email, message ids and ACL emails for JSON export with
 * snake_case keys, where primaryMessageId is written as thread_id and the transient id and
 * accountId are left out.
 */
package so.rework.app.ui.screens.agent

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class QuickAgentData(
    @Transient
    val id: Long = 0,
    @Transient
    val accountId: Long = 0,
    val subject: String,
    @SerialName("account_email")
    val accountEmail: String,
    @SerialName("thread_id")
    val primaryMessageId: String,
    @SerialName("message_ids")
    val messageIds: List<String>,
    @SerialName("acl_emails")
    val aclEmails: List<String>,
) {
    /**
     * Uses the shared jsonWithOption configuration.
     */
    fun toJson(): String = jsonWithOption.encodeToString(serializer(), this)
}
