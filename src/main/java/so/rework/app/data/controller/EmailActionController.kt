/*
 * Moves conversations to their account's junk or archive folder and reports the outcome.
 * moveToMailbox finds the single account of the conversations on the IO dispatcher and looks up
 * that account's folder of the requested type. It then rewrites and saves each message's
 * mailboxKey and turns the outcome into a MessageArchiveOrJunkStatus. Back on the caller's
 * context, an ok result closes the thread view, and the status always goes to the screen's
 * callback.
 */
package so.rework.app.data.controller

import com.ninefolders.hd3.domain.model.MessageArchiveOrJunkStatus
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.ninefolders.hd3.domain.model.virtual.Folder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.MessagePane
import so.rework.app.ui.model.selection.ConversationSelectionSet
import so.rework.app.ui.screens.base.component.ProgressBehaviorComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent
import so.rework.app.ui.windows.AppRouter

/**
 * Runs a screen's email actions on conversations. Archive and junk move them to their account's
 * folder of that mailbox type and report how it went to the screen's callback; a move that went
 * through closes the thread view.
 */
class EmailActionController(
    selectionSet: ConversationSelectionSet,
    dialogComponent: UserActionDialogComponent,
    progressBehaviorComponent: ProgressBehaviorComponent,
    appRouter: AppRouter?,
    selection: MutableStateFlow<MessagePane>?,
    showToast: () -> Boolean,
    screenType: ScreenType,
    organizeByThread: Boolean,
    onClearSelection: () -> Unit,
    private val emailActionCallback: () -> (Int, MessageArchiveOrJunkStatus) -> Unit = { { _, _ -> } },
    onRefresh: () -> Unit = {},
    onEmailsAction: (List<String>, Boolean) -> Unit = { _, _ -> },
    onMoveConversations: (List<Conversation>, Folder, Folder?, Boolean) -> Unit = { _, _, _, _ -> },
    private val onCloseThreadView: () -> Unit = {},
    onConversationUpdated: () -> Unit = {},
    onConversationDeleted: () -> Unit = {},
) {
    /**
     * Moves the conversations to their account's folder of mailboxType (7 junk, 13 archive).
     */
    suspend fun moveToMailbox(conversations: List<Conversation>, mailboxType: Int) {
        // Store reads and writes run off the caller's thread; the block's value is the resulting
        // status.
        val status = withContext(Dispatchers.IO) {
            // For example, conversations from accounts 1, 1 and 2 give [1, 2].
            val accountIds = conversations.map { it.accountId }.distinct()
            // singleOrNull is null for zero or several ids, so an account is looked up only when
            // exactly one is involved; an empty list ends as ErrorNoAccount.
            val account = accountIds.singleOrNull()?.let { ServiceLocator.accountRepository.getAccount(it) }
            val folder = account?.let { ServiceLocator.folderRepository.getFolderByType(it.id, mailboxType) }
            when {
                // This check must come first: with ids [1, 2] account is also null and would
                // otherwise be reported as ErrorNoAccount.
                accountIds.size > 1 -> MessageArchiveOrJunkStatus.ErrorMultipleAccount
                account == null -> MessageArchiveOrJunkStatus.ErrorNoAccount
                // Any type other than 7 is named Archive in the error.
                folder == null -> MessageArchiveOrJunkStatus.ErrorNotSet(account, if (mailboxType == 7) "Junk" else "Archive")
                else -> {
                    // Each message is saved separately, one store write each, so a failure midway
                    // leaves the earlier messages moved. saveMessage only replaces a message
                    // already in the store and never adds one.
                    conversations.flatMap { it.messages }.forEach {
                        ServiceLocator.messageRepository.saveMessage(it.copy(mailboxKey = folder.id))
                    }
                    MessageArchiveOrJunkStatus.Success(account, folder.displayName)
                }
            }
        }
        // Runs after withContext returns, on the caller's context.
        if (status.isOkResult) onCloseThreadView()
        // emailActionCallback is invoked now to get the screen's current callback, then called
        // with the type and status.
        emailActionCallback()(mailboxType, status)
    }

    // single passes an empty selection, no router or selection flow, and a no-op clear. With the
    // default callbacks, moveToMailbox's result goes nowhere and closing does nothing.
    companion object {
        /**
         * A controller for one conversation at a time, with no list behind it.
         */
        fun single(
            showToast: () -> Boolean,
            dialogComponent: UserActionDialogComponent,
            progressBehaviorComponent: ProgressBehaviorComponent,
            organizeByThread: Boolean,
            screenType: ScreenType,
        ) = EmailActionController(
            ConversationSelectionSet(), dialogComponent, progressBehaviorComponent, null, null,
            showToast, screenType, organizeByThread, {},
        )
    }
}
