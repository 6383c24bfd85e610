package so.rework.app.ui.screens.agent

/**
 * Shows a found message in the thread detail slot, and tells the agent page it is the thread its
 * drafts answer.
 */
internal fun DefaultAiAgentPaneComponent.showAiMailView(view: AiMailViewConfig) {
    navigateToAiMailView(view)
    val conversation = view.conversation
    val latest = conversation.latestEmail ?: return
    webComponent?.onQuickAgentThreadData(
        QuickAgentData(
            id = latest.id,
            accountId = view.account.id,
            subject = conversation.subject,
            accountEmail = view.account.emailAddress,
            primaryMessageId = latest.messageId,
            messageIds = conversation.messages.map { it.messageId },
            aclEmails = view.account.emailWithAlias,
        )
    )
}
