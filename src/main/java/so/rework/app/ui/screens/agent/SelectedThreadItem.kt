package so.rework.app.ui.screens.agent

/**
 * A selected thread's message id together with its optional ACL emails.
 */
internal data class SelectedThreadItem(
    val messageId: String,
    val aclEmails: List<String>?,
)
