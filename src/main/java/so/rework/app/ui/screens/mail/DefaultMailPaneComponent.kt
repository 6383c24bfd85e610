/*
 * Builds the mail pane from three children: a list that always exists, a thread detail held in one
 * slot, and a quick agent page held in another. _children gathers them into one MailPaneChildren
 * flow, which the slots' subscriptions keep current. Opening a conversation, from the list or
 * through moveToThreadInternal, activates the detail slot with the account, folder and
 * conversation; the subscription then selects it in the list and passes it to the agent page.
 * Search state lives here, and each change is pushed into the list's search.
 */
package so.rework.app.ui.screens.mail

import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.Child
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.childContext
import com.arkivanov.decompose.router.slot.SlotNavigation
import com.arkivanov.decompose.router.slot.activate
import com.arkivanov.decompose.router.slot.childSlot
import com.arkivanov.decompose.router.slot.dismiss
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.badoo.reaktive.subject.behavior.BehaviorSubject
import com.ninefolders.hd3.domain.manager.SyncError
import com.ninefolders.hd3.domain.mapper.toUiMapper
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.ReadingPane
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.ninefolders.hd3.domain.model.virtual.ConversationItemId
import com.ninefolders.hd3.domain.model.virtual.Folder
import com.ninefolders.hd3.domain.model.virtual.MessageOption
import com.teamdev.jxbrowser.browser.Browser
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.components.BrowserViewWrapper
import so.rework.app.ui.model.MenuAction
import so.rework.app.ui.model.ProductAgent
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.model.ViewMode
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.model.globalfocus.FocusObserver
import so.rework.app.ui.model.store.AiStateStore
import so.rework.app.ui.screens.agent.AiAgentWebViewComponent
import so.rework.app.ui.screens.agent.PaneHandler
import so.rework.app.ui.screens.agent.quickAgentDataOf
import so.rework.app.ui.screens.attachments.DefaultAttachmentActionComponent
import so.rework.app.ui.screens.base.DefaultAppPaneComponent
import so.rework.app.ui.screens.base.RecentSearchComponent
import so.rework.app.ui.screens.base.component.DefaultWebActionComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.contacts.details.EntryMode
import so.rework.app.ui.screens.contacts.details.extension.toContact
import so.rework.app.ui.screens.mail.detail.threads.DefaultThreadDetailComponent
import so.rework.app.ui.screens.mail.detail.threads.ThreadViewWebComponent
import so.rework.app.ui.screens.mail.detail.viewmessage.SplitViewData
import so.rework.app.ui.screens.mail.list.DefaultMailListComponent
import so.rework.app.ui.windows.AppRouter
import so.rework.app.ui.windows.ContactDetailWindowArg

/**
 * The mail pane as the main pane creates it. startMailPane starts it; the list opens the chosen
 * conversation in the thread detail, whose events come back through the pane's handlers. The
 * shared aiStateStore refreshes the list through the main pane when the mail's AI state changes.
 */
class DefaultMailPaneComponent(
    componentContext: ComponentContext,
    private val webViewEngine: WebViewEngine,
    internal val appRouter: AppRouter,
    paneType: AppPane,
    toastComponent: ToastComponent,
    override val recentSearchComponent: RecentSearchComponent,
    private val focusObserver: FocusObserver,
    aiStateStore: AiStateStore,
) : DefaultAppPaneComponent(componentContext, appRouter, paneType, toastComponent), MailPaneComponent {
    /**
     * The repositories are taken from the service locator once, when the pane is made; the
     * internal ones are also read by code outside this class.
     */
    internal val accountRepository = ServiceLocator.accountRepository
    internal val workspaceRepository = ServiceLocator.workspaceRepository
    private val folderRepository = ServiceLocator.folderRepository
    private val messageRepository = ServiceLocator.messageRepository
    private val conversationRepository = ServiceLocator.conversationRepository
    private val preferenceRepository = ServiceLocator.preferenceRepository

    /**
     * Set from outside; it must be in place before the first detail is made and before browserView
     * is first read.
     */
    override var browser: Browser? = null
    /**
     * Every thread detail takes this value with a non-null assertion, so it has to be set before a
     * conversation is opened.
     */
    internal var webComponent: ThreadViewWebComponent? = null

    /**
     * False by default; toggleViewMode does nothing while it is false.
     */
    internal val _useQuickAgent = MutableStateFlow(false)
    override val useQuickAgent: StateFlow<Boolean> = _useQuickAgent.asStateFlow()
    internal val _useOfficeOracle = MutableStateFlow(false)
    override val useOfficeOracle: StateFlow<Boolean> = _useOfficeOracle.asStateFlow()
    internal val _currentAccount = MutableStateFlow<Account?>(null)
    override val currentAccount: StateFlow<Account?> = _currentAccount.asStateFlow()
    /**
     * One slot of extra buffer lets onActivated's tryEmit succeed without suspending while a
     * collector is busy; a further signal while that slot is full is dropped.
     */
    internal val _listViewFocus = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val listViewFocus = _listViewFocus.asSharedFlow()
    override val syncError = MutableStateFlow<SyncError?>(null)
    /**
     * The collector in init turns each change of this flow into activating or dismissing the quick
     * agent slot.
     */
    override val viewMode = MutableStateFlow(ViewMode.Normal)
    override val searchState = MutableStateFlow(SearchState.MailSearchState())

    /** The preference readingPane: beside the list unless NoSplit. */
    override val readingPane = BehaviorSubject(
        ReadingPane.entries.firstOrNull { it.name == preferenceRepository.get("readingPane") } ?: ReadingPane.Right
    )

    /**
     * The handler gets the pane itself; the agent page reaches the pane through it for
     * moveToThread and backToList.
     */
    override val paneHandler: PaneHandler = QuickAgentPaneHandler(this)

    /**
     * The list calls back into openConversation with the conversation it opens.
     */
    private val listComponent = DefaultMailListComponent(childContext("list"), ::openConversation)
    /**
     * The list child is made once and never replaced; updateChildren changes only the detail and
     * agent fields.
     */
    private val _children = MutableStateFlow(MailPaneChildren(listChild = Child.Created("list", listComponent)))
    override val children: StateFlow<MailPaneChildren> = _children.asStateFlow()

    private data class DetailConfig(val account: Account, val folder: Folder, val conversation: Conversation)

    private val detailNavigation = SlotNavigation<DetailConfig>()
    /**
     * With a null serializer the detail's configuration is not saved, and back presses are left to
     * other handlers.
     */
    private val detailSlot = childSlot(
        source = detailNavigation,
        serializer = null,
        key = "mail-detail",
        handleBackButton = false,
    ) { config, childComponentContext ->
        val screenType = ScreenType(appPane)
        // Each activation builds a new detail with attachment and web action components for its
        // account; the split view callbacks are fixed no-ops, and closePane runs
        // readingPaneChanged on the pane's scope.
        DefaultThreadDetailComponent(
            componentContext = childComponentContext,
            screenType = screenType,
            conversation = config.conversation,
            account = config.account,
            selectedItemId = null,
            splitViewData = SplitViewData({ false }, { false }, {}, {}),
            browser = browser,
            searchState = searchState,
            attachmentActionComponent = DefaultAttachmentActionComponent(config.account.id, appRouter, screenType),
            webActionComponent = DefaultWebActionComponent(appRouter, screenType, config.account.id),
            appRouter = appRouter,
            hideFolderItem = false,
            folder = config.folder,
            onParticipantClick = {},
            readingPane = readingPane,
            onEditDraft = { appRouter.editDraft(it) },
            closePane = { coroutineScope.launch { readingPaneChanged() } },
            markShowMoreDetail = {},
            threadViewWebComponent = webComponent!!,
            jvbBrowser = true,
            openLatestEmail = true,
        )
    }

    /** The thread view's browser with its view, whose keys run the pane's shortcuts. */
    override val browserView: BrowserViewWrapper? by lazy {
        // Being lazy, this stays null if browser was null at its first read; keys that Shortcut.of
        // maps run runShortcut on the pane's scope.
        browser?.let { browser ->
            BrowserViewWrapper(browser) { event ->
                Shortcut.of(event.keyCode)?.let { coroutineScope.launch { runShortcut(it) } }
            }
        }
    }

    /**
     * The quick agent's page while the view mode is QuickAgent, made as the agent pane makes its
     * page on an incognito browser that is closed with it; the page's calls go to the pane.
     */
    private val quickAgentNavigation = SlotNavigation<Browser>()
    /**
     * Keyed by the browser itself, so each activation carries its own incognito browser.
     */
    private val quickAgentSlot = childSlot(
        source = quickAgentNavigation,
        serializer = null,
        key = "quick-agent",
        handleBackButton = false,
    ) { agentBrowser, childComponentContext ->
        childComponentContext.lifecycle.doOnDestroy { webViewEngine.closeBrowserDelayed(agentBrowser) }
        // The agent's browser does not go back or forward in history on overscroll.
        agentBrowser.settings().disableOverscrollHistoryNavigation()
        // Declared before it is assigned, so the callbacks below can refer to the page they belong
        // to.
        lateinit var page: AiAgentWebViewComponent
        page = AiAgentWebViewComponent(
            componentContext = childComponentContext,
            browser = agentBrowser,
            appRouter = appRouter,
            account = accountRepository.getWorkspaceAccountOrNull(),
            devTool = ProductAgent,
            query = "",
            onLoadFinished = {},
            onShowEmailView = { messageId, _, _ ->
                page.currentQuickAgentData?.let { coroutineScope.launch { paneHandler.moveToThread(it.accountEmail, messageId) } }
            },
            onSelectionWebItem = {},
            onShowContact = { address ->
                val account = page.account?.toUiMapper() ?: return@AiAgentWebViewComponent
                appRouter.showContactDetail(ContactDetailWindowArg(account, EntryMode.UnknownContact, address.toContact()))
            },
            onCloseEmailView = { paneHandler.backToList() },
        )
        // A page made while a thread is open gets that thread as pending data.
        page.apply { pendingQuickAgentData = detailSlot.value.child?.configuration?.let { quickAgentDataOf(it.account, it.conversation) } }
    }

    init {
        // Also runs on dismissal, when detailsChild becomes null and no conversation is selected.
        detailSlot.subscribe { slot ->
            updateChildren { copy(detailsChild = slot.child) }
            // The conversation the thread view shows is the one selected in the list.
            slot.child?.instance?.conversation?.let { conversation ->
                val itemId = ConversationItemId(conversation.id, conversation.latestEmail?.id ?: conversation.id)
                coroutineScope.launch { selectConversationInList(itemId) }
            }
            // The quick agent's page is told the thread now if it has loaded, else once it loads.
            val data = slot.child?.configuration?.let { quickAgentDataOf(it.account, it.conversation) }
            // Only an open agent page is told; on dismissal data is null, so a ready page gets
            // nothing and a loading page's pending data is cleared.
            quickAgentSlot.value.child?.instance?.let { page ->
                if (page.isReady) data?.let(page::onQuickAgentThreadData) else page.pendingQuickAgentData = data
            }
        }
        quickAgentSlot.subscribe { slot -> updateChildren { copy(agentChild = slot.child) } }
        coroutineScope.launch {
            // QuickAgent activates the slot with a new incognito browser, and any other mode
            // dismisses it, which lets doOnDestroy close that browser; setting the same mode again
            // emits nothing, since viewMode is a StateFlow.
            viewMode.collect { mode ->
                if (mode == ViewMode.QuickAgent) quickAgentNavigation.activate(webViewEngine.newIncognitoBrowser()) else quickAgentNavigation.dismiss()
            }
        }
        // startMailPane runs in its own coroutine, so construction does not wait for it.
        coroutineScope.launch { startMailPane(webViewEngine) }
        coroutineScope.launch {
            // A search submitted from the recent list keeps the current options, swaps in its
            // keyword, and is not saved again as recent.
            recentSearchComponent.submittedSearch.collect {
                onSearchMessage(searchState.value.searchOption.copy(keyword = it), false)
            }
        }
    }

    /**
     * update retries the change when another writer got in first, so the change must have no side
     * effects.
     */
    internal fun updateChildren(change: MailPaneChildren.() -> MailPaneChildren) = _children.update(change)

    internal fun stateFlow(): StateFlow<MailPaneChildren> = children

    internal fun accountChanged() {
        // Takes the default account, or null when there is none.
        _currentAccount.value = accountRepository.getDefaultAccount()?.toUiMapper()
    }

    /** Shows the sync error of the pane's account while there is one. */
    internal fun monitorSyncState() {
        // Each emission replaces the error with the first one for the account current at that
        // moment, or with null.
        coroutineScope.launch {
            ServiceLocator.appStateManager.notifySyncError.collect { errors ->
                syncError.value = errors.firstOrNull { it.accountId == _currentAccount.value?.id }
            }
        }
    }

    /** Shows the account's inbox, or its outbox; the account becomes the pane's account. */
    internal suspend fun folderChanged(accountId: Long?, outbox: Boolean) {
        // Without an account id, a known account or a folder of the wanted type, nothing changes;
        // outbox picks OUTBOX, otherwise INBOX.
        val account = accountId?.let { accountRepository.getAccount(it) } ?: return
        val folder = folderRepository.getFolderByType(account.id, if (outbox) OUTBOX else INBOX) ?: return
        _currentAccount.value = account.toUiMapper()
        // The search is reset and the open thread dismissed before the list switches folder.
        searchState.value = SearchState.MailSearchState()
        openConversation(null)
        listComponent.changeFolder(folder)
    }

    /**
     * Dismisses the detail when there is no conversation, no pane account or no list folder;
     * otherwise it opens the conversation with the account and folder current now.
     */
    private fun openConversation(conversation: Conversation?) {
        val account = _currentAccount.value
        val folder = listComponent.folder.value
        if (conversation == null || account == null || folder == null) {
            detailNavigation.dismiss()
        } else {
            detailNavigation.activate(DetailConfig(account, folder, conversation))
        }
    }

    internal fun changeViewMode(mode: ViewMode, action: AnalyticsAction) {
        // getAndUpdate returns the previous mode, so tracking happens only on a real change, and
        // setting QuickAgent twice tracks once.
        if (viewMode.getAndUpdate { mode } != mode) ServiceLocator.analyticsManager.tracking(action)
    }

    /** Opens the thread of the message whose Message-ID is threadId, in the account of accountEmail. */
    internal suspend fun moveToThreadInternal(accountEmail: String, threadId: String) {
        // Matches the account email ignoring case; any lookup that finds nothing ends the call
        // without opening anything.
        val account = accountRepository.getAccounts().firstOrNull { it.emailAddress.equals(accountEmail, true) } ?: return
        val message = messageRepository.findByMessageId(account.id, threadId) ?: return
        // Conversation grouping follows the organizeByThread preference.
        val option = MessageOption().apply { useConversation = preferenceRepository.organizeByThread }
        val conversation = conversationRepository.getConversation(account.toUiMapper(), message.id, message.mailboxKey, option) ?: return
        val folder = folderRepository.getFolder(message.mailboxKey) ?: return
        // Unlike openConversation, this uses the message's own folder rather than the list's.
        detailNavigation.activate(DetailConfig(account.toUiMapper(), folder, conversation))
    }

    internal suspend fun actionShortcut(shortcut: Shortcut) {
        // Only the shortcut's scrollMove is used, and the list scrolls by it.
        listComponent.moveScroll(shortcut.scrollMove)
    }

    override fun toggleViewMode() {
        // When enabled, the mode flips between Normal and QuickAgent, tracked as an open or an
        // exit.
        if (!_useQuickAgent.value) return
        if (viewMode.value == ViewMode.Normal) {
            changeViewMode(ViewMode.QuickAgent, AnalyticsAction.QuickAgentOpen)
        } else {
            changeViewMode(ViewMode.Normal, AnalyticsAction.QuickAgentExit)
        }
    }

    override suspend fun invalidateList() {
        listComponent.invalidate()
    }

    override suspend fun showOutbox(accountId: Long) {
        folderChanged(accountId, true)
    }

    override suspend fun onSearchMessage(advanced: AdvancedSearchOptions?, saveRecent: Boolean) {
        // A null option ends the search instead.
        if (advanced == null) return cancelSearch()
        searchState.value = SearchState.MailSearchState(activate = true, searchOption = advanced)
        // A keyword is saved only when saveRecent is true and the keyword is not blank.
        if (saveRecent) advanced.keyword?.takeIf { it.isNotBlank() }?.let { recentSearchComponent.addRecentSearch(it) }
        listComponent.search(advanced)
    }

    /** A changed search option searches again; a cleared one shows the folder. */
    override suspend fun updateSearchState(state: SearchState.MailSearchState) {
        // The whole state is stored even when the option is unchanged, so fields such as activate
        // still change without a new search.
        val option = searchState.getAndUpdate { state }.searchOption
        if (option != state.searchOption) listComponent.search(state.searchOption.takeIf { it != it.toClear() })
    }

    override suspend fun cancelSearch() {
        // The state is reset first, and the list searches with null only if the old option was not
        // already in its cleared form, so cancelling twice queries once.
        if (searchState.getAndUpdate { SearchState.MailSearchState() }.searchOption.let { it != it.toClear() }) {
            listComponent.search(null)
        }
    }

    override fun onSearchFocusChanged(focused: Boolean) {
        focusObserver.onTextFieldFocusChanged(focused)
        // Focus turns the search on; losing focus leaves it as it is.
        if (focused) searchState.update { it.copy(activate = true) }
    }

    override suspend fun goToOracle(queryStr: String) {
        appRouter.showOfficeOracle(queryStr)
    }

    override fun onMenuAction(action: MenuAction): Boolean {
        // Only Refresh is handled here; false tells the caller that the action was not used.
        if (action != MenuAction.Refresh) return false
        coroutineScope.launch { invalidateList() }
        return true
    }

    override fun onActivated() {
        // tryEmit never suspends; see _listViewFocus for when a signal is dropped.
        _listViewFocus.tryEmit(Unit)
    }

    private companion object {
        /**
         * The folder type numbers that folderChanged passes to getFolderByType.
         */
        const val INBOX = 0
        const val OUTBOX = 4
    }
}
