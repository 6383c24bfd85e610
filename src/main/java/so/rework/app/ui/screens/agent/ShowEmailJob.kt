/*
 * Finds an email by message id for the AI agent pane and shows it either in a separate viewer
 * window or inline in the pane. showEmailJob searches for the id using the given ACL emails. On a
 * hit it passes the local id to processEmailById, which loads the conversation and then either
 * opens a viewer window or builds the pane's detail view and toolbar. The loading delegate is
 * stopped along the way and given the lookup status at the end. Ids reported as NotFound are
 * remembered in cacheNotFindResults.
 */
package so.rework.app.ui.screens.agent

import com.arkivanov.decompose.childContext
import com.ninefolders.hd3.data.interactor.message.FindEmailByMessageIdInteractor
import com.ninefolders.hd3.domain.entity.CategoryEntity
import com.ninefolders.hd3.domain.mapper.toUiMapper
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.virtual.SearchMode
import com.ninefolders.hd3.domain.model.virtual.VirtualMailbox
import com.ninefolders.hd3.domain.model.message.FindMessageResult
import com.ninefolders.hd3.domain.model.message.FindMessageStatus
import com.ninefolders.hd3.domain.model.nfal.AIProvision
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.MessageOption
import so.rework.app.data.ServiceLocator
import so.rework.app.data.controller.EmailActionController
import so.rework.app.ui.mapper.toView
import so.rework.app.ui.model.MessagePane
import so.rework.app.ui.model.selection.ConversationSelectionSet
import so.rework.app.ui.screens.agent.delegate.LoadingDelegate
import so.rework.app.ui.screens.mail.toolbar.DefaultEmailToolbarComponent
import so.rework.app.ui.screens.mail.toolbar.ToolbarType
import so.rework.app.ui.windows.MailViewerWindowArg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("NestedBlockDepth")
internal suspend fun DefaultAiAgentPaneComponent.showEmailJob(
    aclEmails: List<String>,
    messageId: String,
    loadingDelegate: LoadingDelegate,
    popup: Boolean,
) {
    val finder = FindEmailByMessageIdInteractor(ServiceLocator)
    val result = finder.invoke(aclEmails, messageId)
    when (result.status) {
        FindMessageStatus.Found -> {
            // The cast depends on a Found status always arriving with a Success result; any other
            // subtype would throw here.
            val emailId = (result as FindMessageResult.Success).messageId
            processEmailById(emailId, loadingDelegate, popup, result)
            // Returning skips the status update below, because processEmailById reports the status
            // itself.
            return
        }

        else -> {
            // Every status other than Found stops loading and falls through to the status update.
            loadingDelegate.stopLoading()
        }
    }

    loadingDelegate.updateStatus(result.status)
    if (result.status == FindMessageStatus.NotFound) {
        // Only NotFound is cached, so other failure statuses leave the id open to another lookup.
        cacheNotFindResults.put(messageId, true)
    }
}

private suspend fun DefaultAiAgentPaneComponent.processEmailById(
    emailId: Long,
    loadingDelegate: LoadingDelegate,
    popup: Boolean,
    result: FindMessageResult.Success,
) {
    val option = MessageOption().apply {
        useConversation = true
        searchMode = SearchMode.Entire
    }
    // The mailbox id is built from the unified account id, and the conversation is read through
    // the unified account with conversation grouping and a whole-store search.
    val mailboxId = VirtualMailbox.getVirtualMailboxId(Account.unifiedAccount.id, 12)
    val conversation =
        conversationRepository.getConversation(Account.unifiedAccount, emailId, mailboxId, option)
    // A missing conversation shows not-found and returns without stopping loading or updating the
    // status here.
    if (conversation == null) {
        loadingDelegate.showNotFound()
        return
    }

    loadingDelegate.stopLoading()
    if (popup) {
        // Cancellation is checked only in this branch, after the repository read, so a cancelled
        // request opens no window.
        if (loadingDelegate.isCanceled()) return
        val arg =
            MailViewerWindowArg(conversation.accountId, conversation, emptyList(), organizeByThread = preferenceRepository.organizeByThread, searchKeyword = null)
        withContext(Dispatchers.Main) {
            showMailViewerWindow(arg)
        }
    } else {
        // A missing folder or account returns silently, which skips the detail view and the final
        // status update.
        val folder = ServiceLocator.folderRepository.getFolder(conversation.mailboxId) ?: return
        val account = accountRepository.getAccount(folder.accountId) ?: return
        val categories = categoryRepository.getCategories(CategoryEntity.getCategoryIndexList(conversation.categoryIndex))
        val accountItem = account.toUiMapper()
        val view = AiMailViewConfig(
            account = accountItem,
            folder = folder,
            conversation = conversation,
        )

        val threadView = conversation.toView(categories = categories.map { it.toUiMapper() })


        // The same selection flow is passed to the toolbar as its list state, so the toolbar sees
        // this detail pane.
        selection.emit(MessagePane.Details(threadView))
        val conversationSelection = ConversationSelectionSet()
        // The controller gets a fresh, empty selection set, and most of its callbacks are no-ops
        // in this pane.
        val emailAction = EmailActionController(
            conversationSelection,
            this,
            this,
            appRouter,
            selection,
            { false },
            ScreenType(AppPane.AiAgentPane),
            preferenceRepository.organizeByThread,
            { },
            emailActionCallback = ::getEmailActionCallback,
            onRefresh = { },
            onEmailsAction = ::onEmailsAction,
            onMoveConversations = { _, _, _, _ -> },
            onCloseThreadView = { onCloseThreadView() },
            onConversationUpdated = { },
            onConversationDeleted = { },
        )
        // The toolbar is built only once. Later calls just switch its folder, so the controller,
        // selection set and account captured on the first call stay in use.
        if (toolbarMenuComponent == null) {
            toolbarMenuComponent = DefaultEmailToolbarComponent(
                componentContext = childContext("EmailToolbar"),
                toolbarType = ToolbarType.Viewer,
                currentFolder = folder,
                selectedConversationSet = conversationSelection,
                emailListState = selection,
                moveFolderDialog = moveDialogComponent,
                emailActionController = emailAction,
                router = appRouter,
                folderTypeProvider = { folder.type },
                onAiMessage = {
                    val provision = workspaceRepository.getProvision()
                    provision?.toAiProvision() ?: AIProvision.default
                },
                resolveAccount = {
                    account.toUiMapper()
                },
                loadFolderAndAccount = { null }
            )
        } else {
            // The non-null assertion relies on the check above, with no reset in between.
            toolbarMenuComponent!!.changeFolder(folder)
        }
        withContext(Dispatchers.Main) {
            showAiMailView(view)
        }
    }
    // Reached after either branch, unless an early return happened first.
    loadingDelegate.updateStatus(result.status)
}

/**
 * This empty handler is handed to the controller, so email actions it reports cause nothing here.
 */
private fun onEmailsAction(messageIds: List<String>, clearSelection: Boolean) {
}
