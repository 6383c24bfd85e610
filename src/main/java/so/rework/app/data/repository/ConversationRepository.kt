package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.MessageEntity
import com.ninefolders.hd3.domain.model.dashboard.AiDashboardFilter
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.ninefolders.hd3.domain.model.virtual.MessageOption
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiEmailStatusSelector
import so.rework.app.data.LocalStore

class ConversationRepository(private val store: LocalStore) {
    /**
     * The conversation of a message: with useConversation, every message of its account with the
     * same subject (less reply and forward prefixes), else the message alone. The unified account
     * looks in every account.
     */
    fun getConversation(account: Account, messageId: Long, mailboxId: Long, option: MessageOption): Conversation? {
        // One read, so the message and its thread come from the same snapshot.
        val messages = store.read().messages
        val message = messages.firstOrNull {
            // The unified account matches a message of any account.
            it.id == messageId && (account.id == Account.unifiedAccount.id || it.accountKey == account.id)
        } ?: return null
        val thread = if (option.useConversation) {
            // Grouping is by subject alone, across all the account's folders. All messages with an
            // empty subject form one thread.
            messages.filter { it.accountKey == message.accountKey && it.threadSubject() == message.threadSubject() }
        } else {
            listOf(message)
        }
        // The conversation takes the asked message's id and folder, not those of the thread's
        // latest message.
        return Conversation(
            id = message.id,
            accountId = message.accountKey,
            mailboxId = message.mailboxKey,
            categoryIndex = message.categoryIndex,
            subject = message.subject,
            messages = thread.sortedBy { it.timeStamp },
        )
    }

    /**
     * Each message with extracted tasks (or, for the calendar, events) as a conversation of its
     * own, newest first: of the filter's categories, and with a task of its statuses, when given.
     */
    fun getAiDashboardConversations(selector: AiEmailStatusSelector, filter: AiDashboardFilter?): List<Conversation> =
        store.read().messages.filter { message ->
            val extraction = message.aiExtraction ?: return@filter false
            // Any selector other than Task looks at events.
            val items = if (selector == AiEmailStatusSelector.Task) extraction.tasks else extraction.events
            // A null or empty filter list doesn't restrict. Statuses apply only with the Task
            // selector, and one task with a listed status is enough.
            items.isNotEmpty() &&
                (filter?.categories.isNullOrEmpty() || message.priorityInbox in filter!!.categories) &&
                (filter?.statuses.isNullOrEmpty() || selector != AiEmailStatusSelector.Task || extraction.tasks.any {
                    AiEmailStatus.of(it.taskStatus)?.toDashboardStatus() in filter!!.statuses
                })
        }.sortedByDescending { it.timeStamp }.map {
            // One message per conversation, with the conversation id equal to the message id.
            Conversation(it.id, it.accountKey, it.mailboxKey, it.categoryIndex, it.subject, listOf(it))
        }

    /**
     * One page of the conversations of a folder (every folder of the account for a null folder) whose
     * messages pass filter: by subject when byThread, else one a message; ordered by their latest
     * message.
     */
    fun getConversations(
        accountId: Long,
        folderId: Long?,
        byThread: Boolean,
        newestFirst: Boolean,
        offset: Int,
        limit: Int,
        filter: (MessageEntity) -> Boolean = { true },
    ): List<Conversation> {
        // The whole matching list is built for every page.
        val messages = store.read().messages.filter {
            it.accountKey == accountId && (folderId == null || it.mailboxKey == folderId) && filter(it)
        }
        // Subjects are grouped across folders only when folderId is null.
        val threads = if (byThread) messages.groupBy { it.threadSubject() }.values else messages.map { listOf(it) }
        val conversations = threads.map { thread ->
            val latest = thread.maxBy { it.timeStamp }
            // Id, folder and subject come from the thread's latest message.
            Conversation(latest.id, accountId, latest.mailboxKey, latest.categoryIndex, latest.subject, thread.sortedBy { it.timeStamp })
        }.sortedBy { it.latestEmail!!.timeStamp }
        // Ordering comes before paging. With five conversations, offset 2 and limit 2 give the
        // third and fourth. An offset past the end gives an empty list.
        return (if (newestFirst) conversations.reversed() else conversations).drop(offset).take(limit)
    }
}

/**
 * "Re: FW: re:Budget" becomes "Budget". Only prefixes at the very start are stripped.
 */
private val subjectPrefix = Regex("^((re|fw|fwd):\\s*)+", RegexOption.IGNORE_CASE)

/**
 * Leading spaces before "Re:" stop the match, because trimming comes after the replace.
 */
internal fun MessageEntity.threadSubject(): String = subject.replace(subjectPrefix, "").trim()
