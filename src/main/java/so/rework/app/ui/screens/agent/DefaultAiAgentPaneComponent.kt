/*
 * Hosts an AI agent web page in an incognito browser and shows mail threads that the agent opens
 * in a second browser inside a child slot. Construction starts an IO coroutine that loads the
 * workspace account, builds both browsers and their web components, marks the web view as loaded
 * and then subscribes to config-change events. The agent web component calls back into showEmail,
 * showContact and closeThreadView. showEmail checks a timed cache, reports progress through a
 * loading delegate and starts a cancellable job, with inline and popup requests tracked
 * separately. The thread slot builds each detail child on the browser and thread web component
 * that loadWebView created, so it must not be activated before loadWebView has run.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.material3.SnackbarResult
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import app.officemail.desktop.desktop.generated.resources.Res
import app.officemail.desktop.desktop.generated.resources.action_move_to
import app.officemail.desktop.desktop.generated.resources.change_multiple_accounts_dialog_message
import app.officemail.desktop.desktop.generated.resources.dialog_ok
import app.officemail.desktop.desktop.generated.resources.error_multiple_account_when_archive
import app.officemail.desktop.desktop.generated.resources.error_multiple_account_when_junk
import app.officemail.desktop.desktop.generated.resources.error_not_set_archive_folder
import app.officemail.desktop.desktop.generated.resources.error_not_set_junk_folder
import app.officemail.desktop.desktop.generated.resources.ic_toolbar_info
import app.officemail.desktop.desktop.generated.resources.ok
import app.officemail.desktop.desktop.generated.resources.view_setting_action
import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.childContext
import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.router.slot.childSlot
import com.arkivanov.decompose.router.slot.dismiss
import com.arkivanov.decompose.router.slot.SlotNavigation
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.badoo.reaktive.subject.behavior.BehaviorSubject
import com.ninefolders.hd3.domain.debug.NPDebug
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.mapper.toUiMapper
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.ClearToastType
import com.ninefolders.hd3.domain.model.MessageArchiveOrJunkStatus
import com.ninefolders.hd3.domain.model.ReadingPane
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.ToastActionType
import com.ninefolders.hd3.domain.model.ToastBarType
import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction
import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import com.ninefolders.hd3.domain.model.message.FindMessageStatus
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.repository.WorkspaceRepository
import com.ninefolders.hd3.utils.TimedCache
import com.teamdev.jxbrowser.browser.Browser
import java.awt.event.KeyEvent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import so.rework.app.data.ServiceLocator
import so.rework.app.data.controller.EmailActionController
import so.rework.app.system.OS
import so.rework.app.system.currentOs
import so.rework.app.ui.components.BrowserViewWrapper
import so.rework.app.ui.model.AlertInfo
import so.rework.app.ui.model.DevTool
import so.rework.app.ui.model.DialogInfo
import so.rework.app.ui.model.DialogUserAction
import so.rework.app.ui.model.DialogWindowOption
import so.rework.app.ui.model.DrawableValue
import so.rework.app.ui.model.Label
import so.rework.app.ui.model.MessagePane
import so.rework.app.ui.model.ProductAgent
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.model.StringFormatType
import so.rework.app.ui.model.StringValue
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.screens.agent.delegate.LoadingDelegate
import so.rework.app.ui.screens.agent.delegate.LoadingDelegateImpl
import so.rework.app.ui.screens.agent.delegate.PopupLoadingDelegate
import so.rework.app.ui.screens.attachments.DefaultAttachmentActionComponent
import so.rework.app.ui.screens.base.DefaultAppPaneComponent
import so.rework.app.ui.screens.base.component.DefaultWebActionComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.base.component.WebActionComponent
import so.rework.app.ui.screens.base.view.dialog.DevToolsView
import so.rework.app.ui.screens.contacts.details.EntryMode
import so.rework.app.ui.screens.contacts.details.extension.toContact
import so.rework.app.ui.screens.mail.detail.threads.DefaultThreadDetailComponent
import so.rework.app.ui.screens.mail.detail.threads.ThreadDetailComponent
import so.rework.app.ui.screens.mail.detail.threads.ThreadViewWebComponent
import so.rework.app.ui.screens.mail.detail.threads.setup.DefaultThreadViewSetup
import so.rework.app.ui.screens.mail.detail.threads.setup.ThreadViewCallback
import so.rework.app.ui.screens.mail.detail.threads.setup.ThreadViewSetup
import so.rework.app.ui.screens.mail.detail.viewmessage.SplitViewData
import so.rework.app.ui.screens.mail.toolbar.DefaultMoveDialogComponent
import so.rework.app.ui.screens.mail.toolbar.EmailToolbarComponent
import so.rework.app.ui.utils.subscribe
import so.rework.app.ui.windows.AppRouter
import so.rework.app.ui.windows.ContactDetailWindowArg
import so.rework.app.ui.windows.SettingsWindowArg

/**
 * The WebActionComponent members are delegated to webActionComponent. By default that is built
 * with the dashboard screen type and account id -1L, unlike the per-account instance that each
 * thread detail child receives.
 */
class DefaultAiAgentPaneComponent(
    componentContext: ComponentContext,
    internal val appRouter: AppRouter,
    paneType: AppPane,
    toastComponent: ToastComponent,
    private val webViewEngine: WebViewEngine,
    private val query: String,
    private val webActionComponent: WebActionComponent = DefaultWebActionComponent(appRouter, ScreenType(AppPane.DashboardPane), -1L)
) : DefaultAppPaneComponent(componentContext, appRouter, paneType, toastComponent), AiAgentPaneComponent,
    WebActionComponent by webActionComponent {

    /**
     * Read by showDevTools and backPress to gate debug-only behaviour in release builds.
     */
    private val vendor = ServiceLocator.vendor

    /**
     * These repositories are taken from the service locator once, when the component is
     * constructed.
     */
    internal val workspaceRepository: WorkspaceRepository = ServiceLocator.workspaceRepository
    internal val preferenceRepository = ServiceLocator.preferenceRepository
    internal val accountRepository = ServiceLocator.accountRepository
    internal val categoryRepository = ServiceLocator.categoryRepository
    internal val conversationRepository = ServiceLocator.conversationRepository

    /**
     * Stays null until loadWebView has both browsers. Every call goes through ?., so refresh,
     * askQuestion, config notifications and onActivated do nothing before then or if browser
     * creation failed.
     */
    override var webComponent: AiAgentWebViewComponent? = null

    /**
     * Set to true after loadWebView returns, even when no browser could be created and
     * webComponent is still null.
     */
    private val _webViewLoaded: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val _showThreadView = MutableStateFlow(true)
    override val showThreadView: StateFlow<Boolean> = _showThreadView.asStateFlow()

    /**
     * Becomes true only when the agent page reports load finished, which is later than
     * webViewLoaded.
     */
    private val _delayShow = MutableStateFlow(false)
    override val delayShow: StateFlow<Boolean> = _delayShow.asStateFlow()

    /**
     * Receives each selection that the agent page reports through onSelectionWebItem.
     */
    private val _selectionWebItem = MutableStateFlow<WebContextParam?>(null)
    override val selectionWebItem: StateFlow<WebContextParam?> = _selectionWebItem.asStateFlow()

    private var threadSetup: ThreadViewSetup? = null
    /**
     * Created in loadWebView. It is handed to every thread detail child and closed when the
     * lifecycle is destroyed.
     */
    override var threadBrowser: Browser? = null
    /**
     * The inline loading delegate writes to this flow and closeThreadView resets it to null.
     * onUndo reads it to decide whether to reopen the last message.
     */
    private val _findMessageStatus = MutableStateFlow<FindMessageStatus?>(null)
    override val findMessageStatus: StateFlow<FindMessageStatus?> = _findMessageStatus.asStateFlow()
    /**
     * Keyed by the trimmed message id, with entries expiring after 10 minutes. Any entry present
     * makes showEmail call onCached and skip loading altogether.
     */
    internal val cacheNotFindResults = TimedCache.expiringEvery<Boolean>(10, TimeUnit.MINUTES)
    /**
     * Recorded only for inline, non-popup requests, so onUndo can reopen the message that was last
     * shown in the pane.
     */
    private var latestSelectedItem: SelectedThreadItem? = null

    /**
     * Assigned only when both browsers exist. Reading it in the slot factory before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var threadWebViewComponent: ThreadViewWebComponent

    /**
     * Toasts are suppressed here. This component acts as both the dialog host and the progress
     * host for email actions on the AI agent screen.
     */
    private val controller = EmailActionController.single(
        showToast = { false },
        dialogComponent = this,
        progressBehaviorComponent = this,
        organizeByThread = preferenceRepository.organizeByThread,
        screenType = ScreenType(AppPane.AiAgentPane)
    )

    /**
     * Shares this component's scope and controller, and closing the dialog triggers no extra
     * action.
     */
    internal val moveDialogComponent = DefaultMoveDialogComponent(
        componentContext = this,
        scope = coroutineScope,
        controller = controller,
        onClose = {}
    )

    override val webViewLoaded: StateFlow<Boolean> = _webViewLoaded.asStateFlow()
    override var browserView: BrowserViewWrapper? = null

    private val _currentAccount = MutableStateFlow<Account?>(null)
    override val currentAccount: StateFlow<Account?> = _currentAccount.asStateFlow()

    private var account: AccountEntity? = null

    private val _searchState = MutableStateFlow<SearchState.MailSearchState?>(null)
    private val searchState: StateFlow<SearchState.MailSearchState?> = _searchState.asStateFlow()

    internal var toolbarMenuComponent: EmailToolbarComponent? = null

    /**
     * Starts on the list pane.
     */
    internal var selection: MutableStateFlow<MessagePane> = MutableStateFlow(MessagePane.List)
    /**
     * Inline and popup loads are kept in separate jobs, so a new popup request cancels only an
     * earlier popup load and leaves an inline load running, and the other way round.
     */
    private var showEmailJob: Job? = null
    private var showEmailPopupJob: Job? = null

    /**
     * The Swing panel is used only on macOS, and only when the vendor flag is also set.
     */
    private val useSwingPanel = ServiceLocator.vendor.useSwingPanel && currentOs == OS.MAC

    /**
     * In release builds this returns early unless the account is a test-bed domain, including when
     * account is still null. If the dialog closes with Ok and the entered address is non-empty,
     * that address goes to the agent web component.
     */
    override fun showDevTools() {
        coroutineScope.launch {
            if (vendor.isReleaseBuild && account?.isTestBedDomain != true) return@launch
            val additionalView = DevToolsView()
            showUserActionDialogAndWait(
                DialogInfo(
                    icon = DrawableValue(Res.drawable.ic_toolbar_info, Color(0xFF2DB414), null),
                    title = StringValue(text = "DevTools"),
                    message = StringValue(text = "Please enter the address of your test server:"),
                    confirmText = Res.string.ok,
                    additionalView = additionalView,
                    dialogLifecycleName = "devtools",
                    windowOptions = DialogWindowOption(
                        "DevTools",
                        DpSize(400.dp, 280.dp),
                        false,
                        null
                    )
                )
            ).takeIf { it == DialogUserAction.Ok }?.let {
                if (additionalView.editText.value.isNotEmpty()) {
                    webComponent?.showDevTools(additionalView.editText.value)
                }
            }
        }
    }

    /**
     * Active only in non-release builds. It goes back one step in the agent browser's history when
     * that is possible.
     */
    override fun backPress() {
        if (vendor.isReleaseBuild) return
        browserView?.browser?.takeIf { it.navigation().canGoBack() }?.navigation()?.goBack()
    }

    override fun refresh() {
        webComponent?.reload()
    }

    /**
     * A query equal to the one given at construction is ignored, because the web component already
     * received it. For example, if the component was built with "x", askQuestion("x") neither
     * forwards nor tracks anything.
     */
    override fun askQuestion(queryStr: String) {
        if (this.query == queryStr) return
        webComponent?.askQuestion(queryStr)
        ServiceLocator.analyticsManager.tracking(AnalyticsAction.AskAiAgentClick)
    }

    /**
     * Drives threadDetailSlot: activating a config opens a thread detail and dismiss closes it.
     */
    internal val detailNavigation = SlotNavigation<AiMailViewConfig>()

    override fun onCloseThreadView() {
        closeThreadView(false)
    }

    /**
     * Acts only when the newest replayed toast is a Message toast. The undo action runs and the
     * toast is dismissed first. Then, if the last inline message had been found in trash, it is
     * reopened inline.
     */
    override fun onUndo() {
        val toastData = toastBarState.replayCache.firstOrNull() ?: return
        if (toastData.type != ToastBarType.Message) return

        coroutineScope.launch {
            onToastAction(ToastActionType.Undo, toastData.action?.action, SnackbarResult.ActionPerformed)
            dismissToastBar(ClearToastType.Undo)
            val selectedItem = latestSelectedItem
            // confirm trash folder item.
            if (selectedItem != null && findMessageStatus.value == FindMessageStatus.FoundInTrash) {
                // re-open.
                showEmail(selectedItem.messageId, selectedItem.aclEmails, false)
            }
        }
    }

    /**
     * Dismisses the slot and cancels both load jobs, so a load still in flight does not continue
     * after the close. The status reset is launched because emit is a suspend call. fromWeb tells
     * the page whether the close started on its side.
     */
    internal fun closeThreadView(fromWeb: Boolean) {
        detailNavigation.dismiss()
        showEmailJob?.cancel()
        showEmailPopupJob?.cancel()
        coroutineScope.launch {
            _findMessageStatus.emit(null)
        }
        webComponent?.notifyEmailViewClosed(fromWeb)
    }

    // Thread View
    override val threadDetailSlot: Value<ChildSlot<*, ThreadDetailComponent>> = childSlot(
        source = detailNavigation,
        serializer = null,
        handleBackButton = false,
        key = "mail-detail"
    ) { config, childComponentContext ->

        val attachmentActionComponent = DefaultAttachmentActionComponent(
            config.account.id,
            appRouter,
            ScreenType(AppPane.AiAgentPane)
        )

        // Every split-view hook is a stub, so nothing is treated as blocked or unsubscribed.
        val splitViewData = SplitViewData(
            isBlockedItem = { false },
            isUnsubscribedItem = { false },
            onMarkSubscribedItem = {},
            onMarkUnsubscribedItem = {}
        )

        // All detail children share the single threadBrowser and threadWebViewComponent. Each one
        // gets its own attachment and web action components tied to the config's account id, and a
        // reading pane fixed to the right.
        DefaultThreadDetailComponent(
            componentContext = childComponentContext,
            screenType = ScreenType(AppPane.AiAgentPane),
            conversation = config.conversation,
            account = config.account,
            selectedItemId = null,
            splitViewData = splitViewData,
            browser = threadBrowser,
            searchState = searchState,
            attachmentActionComponent = attachmentActionComponent,
            webActionComponent = DefaultWebActionComponent(appRouter, ScreenType(AppPane.AiAgentPane), config.account.id),
            appRouter = appRouter,
            hideFolderItem = false,
            folder = config.folder,
            onParticipantClick = { showContact(it) },
            readingPane = BehaviorSubject(ReadingPane.Right),
            onEditDraft = { conv -> appRouter.editDraft(conv) },
            closePane = {},
            markShowMoreDetail = {},
            threadViewWebComponent = threadWebViewComponent,
            jvbBrowser = true,
            openLatestEmail = true
        )
    }

    /**
     * If account is null, the ?: return leaves showContact without opening any window.
     */
    internal fun showContact(address: Address) {
        appRouter.showContactDetail(
            ContactDetailWindowArg(
                account = account?.toUiMapper() ?: return,
                entryMode = EntryMode.UnknownContact,
                contact = address.toContact()
            )
        )
    }

    /**
     * Both events only ask the agent page to reload its config. They are handled on
     * singleDispatcher within this component's scope.
     */
    private fun watchAppChange() {
        this.subscribe<EventNotification.AccountChange>(scope = coroutineScope, dispatcher = singleDispatcher) {
            webComponent?.onNotifyConfigChange()
        }

        this.subscribe<EventNotification.AiAnswerSettingChanged>(scope = coroutineScope, dispatcher = singleDispatcher) {
            webComponent?.onNotifyConfigChange()
        }
    }

    private fun loadWebView(devTool: DevTool?, email: String?) {
        val agentViewBrowser = webViewEngine.newIncognitoBrowser()?.also {
            browserView = BrowserViewWrapper(it, useSwingPanel = useSwingPanel) { keyEvent ->
                val isOsMetaPressed = if (currentOs == OS.MAC) {
                    keyEvent.isMetaDown
                } else {
                    keyEvent.isControlDown
                }

                // Checks run in order and R has no Alt condition, so modifier+Alt+R also
                // refreshes.
                if (keyEvent.keyCode == KeyEvent.VK_I && isOsMetaPressed && keyEvent.isAltDown) {
                    showDevTools()
                } else if (keyEvent.keyCode == KeyEvent.VK_LEFT && isOsMetaPressed && keyEvent.isAltDown) {
                    backPress()
                } else if (keyEvent.keyCode == KeyEvent.VK_R && isOsMetaPressed) {
                    refresh()
                } else if (keyEvent.keyCode == KeyEvent.VK_Z && isOsMetaPressed) {
                    onUndo()
                }
            }
        }

        // thread.
        threadBrowser = webViewEngine.newBrowser()
        // A local copy lets the mutable property be smart-cast in the null check below.
        val threadViewBrowser = threadBrowser
        // If either browser is missing, neither threadWebViewComponent nor webComponent is
        // created, and only the destroy hook below is registered.
        if (agentViewBrowser != null && threadViewBrowser != null) {
            val threadSetup = DefaultThreadViewSetup(threadViewBrowser)
            this.threadSetup = threadSetup
            // The callback exposes this component's scope, and all of its events are ignored.
            val callback = object : ThreadViewCallback {
                override val scope: CoroutineScope
                    get() = coroutineScope

                override suspend fun onTrackBodyScroll(scrollTop: Int, delta: Int, scrollHeight: Int) {
                }

                override suspend fun onPressMouse() {
                }

                override fun onLoadFinished() {
                }
            }

            // Stops trackpad overscroll gestures from navigating the agent browser's history.
            agentViewBrowser.settings().disableOverscrollHistoryNavigation()

            threadWebViewComponent = ThreadViewWebComponent(
                componentContext = this.childContext("thread-agent"),
                browser = threadViewBrowser,
                threadSetup = threadSetup,
                useSwingPanel = false,
                backgroundColor = "#F3F4F6",
                appRouter = appRouter,
                screenType = ScreenType(AppPane.AiAgentPane)
            ).also {
                // Wires the setup to the callback and the new web component before any thread can
                // be shown.
                threadSetup.setupWebView(callback, it)
            }

            // The agent page's callbacks route back into this component. onCloseEmailView switches
            // to the Main dispatcher before closing, and passes true so the page knows the close
            // came from its side.
            this.webComponent = AiAgentWebViewComponent(
                componentContext = childContext("webview"),
                browser = agentViewBrowser,
                appRouter = appRouter,
                account = account,
                devTool = devTool,
                query = query,
                onLoadFinished = { _delayShow.emit(true) },
                onShowEmailView = ::showEmail,
                onSelectionWebItem = {
                    _selectionWebItem.emit(it)
                },
                onShowContact = ::showContact,
                onCloseEmailView = { withContext(Dispatchers.Main) { closeThreadView(true) } }
            )
        }

        // Registered even when the browsers are null. Each browser is closed inside its own try,
        // so a failure on the agent browser does not keep the thread browser from closing.
        lifecycle.doOnDestroy {
            val browserView = browserView
            val threadBrowser = threadBrowser

            if (browserView != null) {
                try {
                    webViewEngine.closeBrowserDelayed(browserView.browser)
                    browserView.unregister()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }

            if (threadBrowser != null) {
                try {
                    webViewEngine.closeBrowserDelayed(threadBrowser)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        }
    }

    /**
     * The id is trimmed before the cache lookup and the load, so " abc " and "abc" share a cache
     * entry. A popup request uses PopupLoadingDelegate and an inline one uses LoadingDelegateImpl,
     * which writes to findMessageStatus.
     */
    internal fun showEmail(messageId: String, aclEmails: List<String>?, popup: Boolean) {
        val loadingDelegate = if (popup) PopupLoadingDelegate(coroutineScope, this, this) else LoadingDelegateImpl(coroutineScope, _findMessageStatus)
        val messageIdTrim = messageId.trim()
        val cache = cacheNotFindResults.get(messageIdTrim)

        // On a cache hit the method returns before touching either job or latestSelectedItem.
        if (cache != null) {
            coroutineScope.launch {
                loadingDelegate.onCached()
            }
            return
        }

        coroutineScope.launch {
            loadingDelegate.onLoad()
        }

        // Each branch cancels only its own previous job before starting a new one.
        if (popup) {
            showEmailPopupJob?.cancel()
            showEmailPopupJob = showEmailInternal(loadingDelegate, messageIdTrim, aclEmails, true)
        } else {
            latestSelectedItem = SelectedThreadItem(messageIdTrim, aclEmails)
            showEmailJob?.cancel()
            showEmailJob = showEmailInternal(loadingDelegate, messageIdTrim, aclEmails, false)
        }
    }

    /**
     * A null aclEmails becomes an empty list before showEmailJob runs on the IO dispatcher.
     */
    private fun showEmailInternal(loadingDelegate: LoadingDelegate, messageId: String, aclEmails: List<String>?, popup: Boolean): Job {
        return coroutineScope.launch(Dispatchers.IO) {
            showEmailJob(aclEmails.orEmpty(), messageId, loadingDelegate, popup)
        }
    }

    /**
     * Mailbox type 7 selects the junk messages and settings action, and 13 selects the archive
     * ones. Any other value throws.
     */
    internal fun onShowArchiveStatus(mailboxType: Int, result: MessageArchiveOrJunkStatus) {
        val (multiAccountErrorMessage, notSetFolderMessage, action) = when (mailboxType) {
            7 -> {
                Triple(
                    Res.string.error_multiple_account_when_junk,
                    Res.string.error_not_set_junk_folder,
                    ToastActionType.JunkSetting,
                )
            }

            13 -> {
                Triple(
                    Res.string.error_multiple_account_when_archive,
                    Res.string.error_not_set_archive_folder,
                    ToastActionType.ArchiveSetting,
                )
            }

            else -> throw NPDebug.shouldNotBeHere()
        }

        coroutineScope.launch {
            val account = result.account
            // A null account shows the multiple-accounts error.
            if (account == null) {
                showAlert(
                    AlertInfo(
                        title = StringValue(Res.string.action_move_to),
                        message = StringValue(multiAccountErrorMessage)
                    )
                )
            } else {
                // show dialog.
                if (result.isOkResult) {
                    // On an OK result foundResult must be set, or requireNotNull throws. The
                    // plural is formatted with a count of 1.
                    val folderName = requireNotNull(result.foundResult)
                    val message = Res.plurals.change_multiple_accounts_dialog_message.format(
                        count = 1,
                        args = listOf<Any>(0, account.emailAddress, folderName)
                    )

                    showAlert(
                        AlertInfo(
                            title = StringValue(Res.string.action_move_to),
                            message = StringValue(message, listOf(folderName, account.emailAddress)),
                            confirmLabel = Label(Res.string.dialog_ok, StringFormatType.String)
                        )
                    )
                } else {
                    // Otherwise firstResult must be set. Choosing Ok opens settings for that
                    // account with the junk or archive action.
                    val folderName = requireNotNull(result.firstResult)
                    val dialogInfo = DialogInfo(
                        title = StringValue(Res.string.action_move_to),
                        message = StringValue(notSetFolderMessage, listOf<Any>(folderName)),
                        confirmText = Res.string.view_setting_action
                    )

                    if (DialogUserAction.Ok == showUserActionDialogAndWait(dialogInfo)) {
                        appRouter.showSettings(SettingsWindowArg(account.id, action))
                    }
                }
            }
        }
    }

    /**
     * The account is loaded before loadWebView because the agent web component receives it at
     * construction. webViewLoaded is emitted only after loadWebView, and config-change events are
     * subscribed last. All of this runs on the IO dispatcher.
     */
    init {
        coroutineScope.launch(Dispatchers.IO) {
            account = ServiceLocator.accountRepository.getWorkspaceAccountOrNull()
            _currentAccount.emit(account?.toUiMapper())
            loadWebView(devTool = ProductAgent, email = account?.emailAddress)
            _webViewLoaded.emit(true)

            watchAppChange()
        }
    }

    /**
     * Forwarded to the agent web component, and ignored while it is null.
     */
    override fun onActivated() {
        webComponent?.onActivated()
    }
}
