/*
 * Defines the thread detail and its default implementation. The implementation loads its
 * conversation into the thread view as soon as it is built and hands the back action to the
 * closePane callback its creator supplies. Views read the conversation, account, folder and
 * browser straight from the component, which keeps no state of its own beyond these values.
 */
package so.rework.app.ui.screens.mail.detail.threads

import com.arkivanov.decompose.ComponentContext
import com.badoo.reaktive.subject.behavior.BehaviorSubject
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.ReadingPane
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.ninefolders.hd3.domain.model.virtual.ConversationItemId
import com.ninefolders.hd3.domain.model.virtual.Folder
import com.teamdev.jxbrowser.browser.Browser
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.screens.attachments.DefaultAttachmentActionComponent
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.screens.base.component.WebActionComponent
import so.rework.app.ui.screens.mail.detail.viewmessage.SplitViewData
import so.rework.app.ui.windows.AppRouter

/**
 * One conversation shown in the thread view.
 */
interface ThreadDetailComponent {
    val conversation: Conversation
    val account: Account
    val folder: Folder
    /**
     * This is null when no browser was supplied, and the detail view then leaves out the page.
     */
    val browser: Browser?

    fun backToList()
}

/**
 * Shows its conversation in the thread view as it is created.
 */
class DefaultThreadDetailComponent(
    componentContext: ComponentContext,
    screenType: ScreenType,
    override val conversation: Conversation,
    override val account: Account,
    selectedItemId: ConversationItemId?,
    splitViewData: SplitViewData,
    override val browser: Browser?,
    searchState: StateFlow<SearchState.MailSearchState?>,
    attachmentActionComponent: DefaultAttachmentActionComponent,
    webActionComponent: WebActionComponent,
    appRouter: AppRouter,
    hideFolderItem: Boolean,
    override val folder: Folder,
    onParticipantClick: (Address) -> Unit,
    readingPane: BehaviorSubject<ReadingPane>,
    onEditDraft: (Conversation) -> Unit,
    private val closePane: () -> Unit,
    markShowMoreDetail: () -> Unit,
    threadViewWebComponent: ThreadViewWebComponent,
    jvbBrowser: Boolean,
    openLatestEmail: Boolean,
) : BaseComponent(componentContext), ThreadDetailComponent {

    /**
     * Loading happens during construction, so each new detail component shows its conversation in
     * the thread view it was given without any separate call.
     */
    init {
        threadViewWebComponent.show(conversation)
    }

    /**
     * Going back is whatever closePane does for the creator; the component does nothing else
     * itself.
     */
    override fun backToList() = closePane()
}
