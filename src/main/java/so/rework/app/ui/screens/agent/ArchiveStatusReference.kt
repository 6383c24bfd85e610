package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.MessageArchiveOrJunkStatus

/**
 * Lets the component's onShowArchiveStatus be passed wherever an (Int, MessageArchiveOrJunkStatus)
 * -> Unit callback is expected.
 */
internal class ArchiveStatusReference(
    private val component: DefaultAiAgentPaneComponent,
) : (Int, MessageArchiveOrJunkStatus) -> Unit {
    /**
     * Passes mailbox type and status through unchanged, with no range or null check of its own.
     */
    override fun invoke(mailboxType: Int, status: MessageArchiveOrJunkStatus) {
        component.onShowArchiveStatus(mailboxType, status)
    }
}
