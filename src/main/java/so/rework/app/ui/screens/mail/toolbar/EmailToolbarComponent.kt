/*
 * Defines the toolbar's contract and an implementation that acts on the conversation the message
 * pane is showing. A menu action reads the pane state at call time. When that state holds a
 * conversation detail, the action hands that one conversation to the email action controller with
 * a mailbox type fixed per action. The folder passed to changeFolder is simply stored.
 */
package so.rework.app.ui.screens.mail.toolbar

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.model.nfal.AIProvision
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Folder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.data.controller.EmailActionController
import so.rework.app.ui.model.MessagePane
import so.rework.app.ui.model.selection.ConversationSelectionSet
import so.rework.app.ui.model.toolbar.EmailToolbarAction
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.windows.AppRouter

enum class ToolbarType {
    List,
    Viewer,
}

/**
 * The toolbar over a mail list or a conversation.
 */
interface EmailToolbarComponent {
    /**
     * Returns whether the toolbar handled the action.
     */
    suspend fun onMenuAction(action: EmailToolbarAction): Boolean

    fun changeFolder(folder: Folder)
}

/**
 * Runs its actions on the conversation the screen shows.
 */
class DefaultEmailToolbarComponent(
    componentContext: ComponentContext,
    toolbarType: ToolbarType,
    private var currentFolder: Folder,
    selectedConversationSet: ConversationSelectionSet,
    private val emailListState: StateFlow<MessagePane>,
    moveFolderDialog: DefaultMoveDialogComponent,
    private val emailActionController: EmailActionController,
    router: AppRouter,
    folderTypeProvider: () -> Int,
    onAiMessage: suspend () -> AIProvision,
    resolveAccount: () -> Account,
    loadFolderAndAccount: () -> Pair<Folder, Account>?,
) : BaseComponent(componentContext), EmailToolbarComponent {
    override suspend fun onMenuAction(action: EmailToolbarAction): Boolean {
        // Without a detail view there is no conversation, so the call returns false and the action
        // is left to the caller.
        val conversation = (emailListState.value as? MessagePane.Details)?.thread?.conversation ?: return false
        // Each action maps to one fixed mailbox type number for the controller. Because this when
        // is exhaustive, a new EmailToolbarAction entry needs its own branch here.
        val mailboxType = when (action) {
            EmailToolbarAction.Archive -> 13
            EmailToolbarAction.Junk -> 7
        }
        // The result is true as soon as moveToMailbox returns.
        emailActionController.moveToMailbox(listOf(conversation), mailboxType)
        return true
    }

    override fun changeFolder(folder: Folder) {
        currentFolder = folder
    }
}

/**
 * The dialog that picks the folder to move conversations to.
 */
class DefaultMoveDialogComponent(
    componentContext: ComponentContext,
    scope: CoroutineScope,
    controller: EmailActionController,
    onClose: () -> Unit,
)
