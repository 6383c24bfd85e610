/*
 * Hands a message id and ACL emails to onShowEmailView; null ids are ignored.
 */
package so.rework.app.ui.screens.agent

internal suspend fun AiAgentWebViewComponent.showEmail(
    messageId: String?,
    aclEmails: List<String>,
) {
    if (messageId == null) {
        return
    }

    onShowEmailView.invoke(messageId, aclEmails, false)
}
