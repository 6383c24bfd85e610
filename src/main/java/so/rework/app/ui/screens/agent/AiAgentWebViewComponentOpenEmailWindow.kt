/*
 * Opens the email view for a message id sent by the page, passing the access-list emails and true;
 * a null id does nothing.
 */
package so.rework.app.ui.screens.agent

internal class AiAgentWebViewComponentOpenEmailWindow(
    private val messageId: String?,
    private val component: AiAgentWebViewComponent,
    private val aclEmails: List<String>,
) {

    fun run() {
        if (messageId == null) return

        component.onShowEmailView(
            messageId,
            aclEmails,
            true,
        )
    }
}
