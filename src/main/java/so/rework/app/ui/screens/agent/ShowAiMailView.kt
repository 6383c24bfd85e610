package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Conversation

/**
 * Shows a found message in the thread detail slot, and tells the agent page it is the thread its
 * drafts answer.
 */
internal fun DefaultAiAgentPaneComponent.showAiMailView(view: AiMailViewConfig) {
    navigateToAiMailView(view)
    // A conversation with no message is still shown, but the page is not told of it.
    val data = quickAgentDataOf(view.account, view.conversation) ?: return
    // When there is no web component, nothing is sent.
    webComponent?.onQuickAgentThreadData(data)
}

/**
 * The thread an agent page is told of: its latest message, all its Message-IDs and the account
 * with its aliases; null for a conversation with no message.
 */
internal fun quickAgentDataOf(account: Account, conversation: Conversation): QuickAgentData? {
    // The latest email supplies the id and primary Message-ID, while messageIds covers every
    // message in the conversation.
    val latest = conversation.latestEmail ?: return null
    return QuickAgentData(
        id = latest.id,
        accountId = account.id,
        subject = conversation.subject,
        accountEmail = account.emailAddress,
        primaryMessageId = latest.messageId,
        messageIds = conversation.messages.map { it.messageId },
        aclEmails = account.emailWithAlias,
    )
}
