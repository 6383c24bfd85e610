package so.rework.app.ui.model.threads

import com.ninefolders.hd3.domain.model.AiExtractionConfig
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiPerson

/**
 * A mail thread as the app's views show it.
 */
interface Thread {
    data class Address(val name: String, val email: String)

    /**
     * The latest message of a conversation, with the AI extraction shown for it.
     */
    data class Message(
        val id: String,
        val priorityInbox: String?,
        val aiExtraction: AiThreadExtraction.Extraction?,
    ) {
        companion object {
            /**
             * Trash, blocked senders and a config without extraction show no extraction. Ignored
             * events are left out, tasks of others unless tracked, and people without a name get
             * the one findUser gives. A task is the user's when assigned to one of accountEmails.
             */
            suspend fun create(
                expanded: Boolean,
                conversation: Conversation,
                accountEmails: List<String>,
                isTrash: Boolean,
                isBlocked: Boolean,
                config: AiExtractionConfig,
                findUser: suspend (String) -> Address,
            ): Message {
                // The conversation must have a latest email; without one this throws.
                val message = conversation.latestEmail!!
                // findUser is asked once for each unnamed person, in every task and event.
                val named: suspend (List<AiPerson>) -> List<AiPerson> = { people ->
                    people.map { if (it.name.isNullOrEmpty()) it.copy(name = findUser(it.email).name) else it }
                }
                // The whole extraction is dropped when config turns it off, or the mail is in
                // trash or from a blocked sender.
                val extraction = message.aiExtraction?.takeIf { config.useExtraction && !isTrash && !isBlocked }?.let {
                    // A task counts as the user's when any original assignee's email matches an
                    // account email, ignoring case. The tracking filter runs after, so such tasks
                    // stay.
                    AiThreadExtraction.Extraction(
                        tasks = it.tasks.map { task ->
                            task.copy(
                                assignee = named(task.assignee),
                                isAssignedMe = task.isAssignedMe || task.assignee.any { person ->
                                    accountEmails.any { email -> email.equals(person.email, true) }
                                },
                            )
                        }.filter { task -> config.useTracking || task.isAssignedMe },
                        events = it.events.filter { event -> event.status != AiEmailStatus.Ignore.value }
                            .map { event -> event.copy(attendees = named(event.attendees)) },
                        useInfo = config.useInfo,
                    )
                }
                // The message id becomes text; priorityInbox passes through unchanged.
                return Message(message.id.toString(), message.priorityInbox, extraction)
            }
        }
    }
}
