/*
 * Opens the mail viewer for a dashboard item. The item string is parsed into an id, and that
 * email's conversation is loaded from a virtual mailbox of the unified account with conversation
 * mode on. The viewer is then shown with the conversation's messages.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.ninefolders.hd3.domain.model.virtual.VirtualMailbox
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.MessageOption
import so.rework.app.ui.windows.MailViewerWindowArg

suspend fun DashboardWebViewComponent.openViewerInBackground(itemId: String) {
    val id = AiDashboardId.create(itemId)
    val option = MessageOption()
    option.useConversation = true
    val mailboxId = VirtualMailbox.getVirtualMailboxId(
        Account.unifiedAccount.id,
        12
    )
    val unifiedAccount = Account.unifiedAccount
    val conversation =
        conversationRepository.getConversation(unifiedAccount, id.emailId, mailboxId, option) ?: return
    val threaded = preferenceRepository.useThreadViewInDashboard
    val data = MailViewerWindowArg(conversation.accountId, conversation, conversation.messages, organizeByThread = threaded)
    appRouter.showMailViewer(data)
}
