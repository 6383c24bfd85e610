/*
 * Hosts the main window's switchable panes (mail, contacts, chat, calendar, dashboard, AI agent)
 * as a Decompose child stack with an error-dialog slot beside it, and publishes dock items, unread
 * badge counts, the default account and error flags as StateFlows for the UI. Every pane switch
 * rewrites the stack by removing any entry of the same class and appending the new configuration,
 * so the requested pane becomes active and the stack holds at most one pane per class. All panes
 * get the same toast component, router and web view engine, and some also get the lazily built AI
 * state store or user cache handler. Startup loads the default account and dock items on the IO
 * dispatcher, and event-bus subscriptions keep them current afterwards. Requests coming from
 * outside the panes, such as showEvent or showOfficeOracle, either switch to the target pane or
 * forward to it when it is already active.
 */
package so.rework.app.ui.screens

import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.childContext
import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.router.slot.SlotNavigation
import com.arkivanov.decompose.router.slot.activate
import com.arkivanov.decompose.router.slot.childSlot
import com.arkivanov.decompose.router.slot.dismiss
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.value.Value
import com.ninefolders.hd3.domain.debug.NPDebug
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.ChatItemEntity
import com.ninefolders.hd3.domain.manager.SyncError
import com.ninefolders.hd3.domain.mapper.toUiMapper
import com.ninefolders.hd3.domain.model.AppConfigStoreType
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction
import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import com.ninefolders.hd3.domain.model.nfal.AIProvision
import com.ninefolders.hd3.domain.model.virtual.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import so.rework.app.data.ServiceLocator
import so.rework.app.data.manager.ErrorsManager
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.MenuAction
import so.rework.app.ui.model.globalfocus.FocusObserver
import so.rework.app.ui.model.store.AiStateStore
import so.rework.app.ui.screens.agent.AiAgentPaneComponent
import so.rework.app.ui.screens.agent.DefaultAiAgentPaneComponent
import so.rework.app.ui.screens.base.AppPaneComponent
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.screens.base.DefaultErrorDialogComponent
import so.rework.app.ui.screens.base.DockItem
import so.rework.app.ui.screens.base.ErrorDialogComponent
import so.rework.app.ui.screens.base.RecentSearchComponentImpl
import so.rework.app.ui.screens.base.component.DefaultToastComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.calendar.CalendarPaneComponent
import so.rework.app.ui.screens.calendar.DefaultCalendarPaneComponent
import so.rework.app.ui.screens.chat.ChatPaneComponent
import so.rework.app.ui.screens.chat.DefaultChatPaneComponent
import so.rework.app.ui.screens.contacts.DefaultCompanyContactsPaneComponent
import so.rework.app.ui.screens.dashboard.DefaultDashboardPaneComponent
import so.rework.app.ui.screens.mail.DefaultMailPaneComponent
import so.rework.app.ui.screens.mail.MailPaneComponent
import so.rework.app.ui.screens.mail.detail.threads.UserCacheHandler
import so.rework.app.ui.screens.notices.DefaultNoticeComponent
import so.rework.app.ui.screens.webchat.DefaultWebChatPaneComponent
import so.rework.app.ui.utils.subscribe
import so.rework.app.ui.windows.AppRouter

/**
 * The default toastComponent is built from appRouter and ServiceLocator. This class delegates its
 * own ToastComponent members to it and passes the same instance to every pane it creates, so the
 * host and all panes show toasts through one object.
 */
class DefaultAppMainPanePaneComponent(
    componentContext: ComponentContext,
    private val webViewEngine: WebViewEngine,
    private val appRouter: AppRouter,
    private val toastComponent: ToastComponent = DefaultToastComponent(appRouter, ServiceLocator),
    private val focusObserver: FocusObserver,
    private val firstAppPane: AppPaneView,
    private val onRequestWindowMinimumWidth: (Int) -> Unit,
    private val onPanelChanged: (AppPane) -> Unit,
) : BaseComponent(componentContext), AppMainPanePaneComponent, ToastComponent by toastComponent {
    private val workspaceRepository = ServiceLocator.workspaceRepository
    private val preferenceRepository = ServiceLocator.preferenceRepository
    private val accountRepository = ServiceLocator.accountRepository
    private val appConfigManager = ServiceLocator.appConfigManager
    private val notificationManager = ServiceLocator.notificationManager
    /**
     * This is the only navigation source for panelSlot, so every pane switch in this class goes
     * through it.
     */
    private val panelNavigation = StackNavigation<AppPaneView>()
    private val appStateManager = ServiceLocator.appStateManager

    /**
     * Created eagerly under the fixed child key "notices", so it lives as long as this component
     * and does not depend on the active pane.
     */
    override val noticeComponent: DefaultNoticeComponent = run {
        val componentContext = childContext("notices")
        DefaultNoticeComponent(componentContext, appRouter)
    }

    /**
     * Only the dashboard factory reads this. It is built the first time a dashboard pane is
     * created and then reused by later dashboard panes.
     */
    private val userCacheHandler by lazy {
        val repository = ServiceLocator.organizationRepository
        UserCacheHandler(repository)
    }

    /**
     * Only the mail factory reads this, so it is created with the first mail pane. Its callback
     * refreshes the mail list, and invalidateMailList ignores it unless mail is the active pane.
     */
    private val aiStateStore by lazy {
        AiStateStore(coroutineScope, ServiceLocator) {
            invalidateMailList()
        }
    }

    /**
     * Holds only the mail item until loadDockItem emits the full list. It stays that way if there
     * is no default account.
     */
    private val _dockItems = MutableStateFlow<List<DockItem>>(listOf(DockItem.mailPane))
    override val dockItems: StateFlow<List<DockItem>> = _dockItems.asStateFlow()

    private val _mailUnreadCount = MutableStateFlow(0)
    override val mailUnreadCount: StateFlow<Int> = _mailUnreadCount.asStateFlow()

    private val _chatUnreadCount = MutableStateFlow(0)
    override val chatUnreadCount: StateFlow<Int> = _chatUnreadCount.asStateFlow()

    /**
     * Stays null until a default account is found at startup or through an account event.
     */
    private val _account = MutableStateFlow<Account?>(null)
    override val account: StateFlow<Account?> = _account.asStateFlow()

    override val errorsManager = ErrorsManager()

    /**
     * Set to true by any emission from errorsManager.error and cleared only by onShowErrorOk.
     */
    private val _showError = MutableStateFlow(false)
    override val showError: StateFlow<Boolean> = _showError.asStateFlow()

    override val notifyError: StateFlow<List<SyncError>> = appStateManager.notifySyncError

    /**
     * The AI agent factory reads this only when it creates a new pane. showOfficeOracle sets it
     * before navigating, and showPane resets it to empty so a pane opened from the dock starts
     * without a query.
     */
    private var agentQueryStr = ""

    /**
     * With a null serializer the stack is not saved or restored, and with handleBackButton false
     * the back button never pops panes. It starts as [MailPane], and init immediately moves
     * firstAppPane on top.
     */
    override val panelSlot: Value<ChildStack<AppPaneView, AppPaneComponent>> = childStack(
        source = panelNavigation,
        serializer = null,
        initialConfiguration = AppPaneView.MailPane,
        handleBackButton = false,
        key = "app-pane",
        childFactory = { appPane, componentContext ->
            when {
                // Each mail pane gets a new recent-search component backed by a repository scoped
                // to AppPane.MailPane, so its search suggestions stay separate from the chat
                // pane's.
                appPane is AppPaneView.MailPane -> {
                    val paneType = AppPane.MailPane
                    val recentSearchRepository =
                        ServiceLocator.createSearchRecentSuggestionRepository(paneType)
                    val recentSearchComponent =
                        RecentSearchComponentImpl(recentSearchRepository = recentSearchRepository)
                    DefaultMailPaneComponent(
                        componentContext = componentContext,
                        webViewEngine = webViewEngine,
                        appRouter = appRouter,
                        paneType = paneType,
                        toastComponent = toastComponent,
                        recentSearchComponent = recentSearchComponent,
                        focusObserver = focusObserver,
                        aiStateStore = aiStateStore,
                    )
                }

                appPane == AppPaneView.ContactPane -> {
                    DefaultCompanyContactsPaneComponent(
                        componentContext = componentContext,
                        appRouter = appRouter,
                        toastComponent = toastComponent,
                        paneType = AppPane.ContactsPane
                    )
                }

                appPane == AppPaneView.ChatPane -> {
                    // Native or web chat is chosen from the preference at the moment the pane is
                    // created. A chat pane already in the stack keeps its kind until it is
                    // recreated.
                    if (!preferenceRepository.useWebChat) {
                        val paneType = AppPane.ChatPane
                        val recentSearchRepository =
                            ServiceLocator.createSearchRecentSuggestionRepository(paneType)
                        val recentSearchComponent =
                            RecentSearchComponentImpl(recentSearchRepository)
                        DefaultChatPaneComponent(
                            componentContext = componentContext,
                            appRouter = appRouter,
                            paneType = paneType,
                            toastComponent = toastComponent,
                            recentSearchComponent = recentSearchComponent,
                            onRequestWindowMinimumWidth = onRequestWindowMinimumWidth,
                        )
                    } else {
                        DefaultWebChatPaneComponent(
                            componentContext = componentContext,
                            appRouter = appRouter,
                            paneType = AppPane.ChatPane,
                            toastComponent = toastComponent,
                            webViewEngine = webViewEngine
                        )
                    }
                }

                // The event id comes from the configuration. showPane passes null and showEvent
                // passes the requested event, so a calendar opened from showEvent starts on that
                // event.
                appPane is AppPaneView.CalendarPane -> {
                    DefaultCalendarPaneComponent(
                        componentContext = componentContext,
                        webViewEngine = webViewEngine,
                        appRouter = appRouter,
                        firstEventId = appPane.firstEventId,
                        paneType = AppPane.CalendarPane,
                        toastComponent = toastComponent
                    )
                }

                appPane == AppPaneView.DashboardPane -> {
                    DefaultDashboardPaneComponent(
                        componentContext = componentContext,
                        appRouter = appRouter,
                        paneType = AppPane.DashboardPane,
                        toastComponent = toastComponent,
                        webViewEngine = webViewEngine,
                        userCacheHandler = userCacheHandler,
                    )
                }

                appPane is AppPaneView.AiAgentPane -> {
                    DefaultAiAgentPaneComponent(
                        componentContext = componentContext,
                        appRouter = appRouter,
                        paneType = AppPane.AiAgentPane,
                        toastComponent = toastComponent,
                        webViewEngine = webViewEngine,
                        query = agentQueryStr,
                    )
                }

                else -> throw NPDebug.shouldNotBeHere()
            }
        }
    )

    private val errorDialogNavigation = SlotNavigation<Unit>()
    /**
     * The slot has a single Unit configuration. onShowErrorDialog opens it, and the dialog's
     * onDismiss closes it through the same navigation.
     */
    override val errorDialogSlot: Value<ChildSlot<*, ErrorDialogComponent>> = childSlot(
        source = errorDialogNavigation,
        serializer = null,
        key = "errorDialogSlot",
        handleBackButton = false,
        childFactory = { _, componentContext: ComponentContext ->
            DefaultErrorDialogComponent(
                componentContext = componentContext,
                appRouter = appRouter,
                onDismiss = {
                    errorDialogNavigation.dismiss()
                }
            )
        }
    )

    init {
        // Puts the requested first pane on top of the initial stack. For example, [MailPane] with
        // firstAppPane ChatPane becomes [MailPane, ChatPane], and with MailPane it stays
        // [MailPane]. onPanelChanged and analytics are not called here.
        panelNavigation.navigate { stack ->
            stack.filterNot { it::class == firstAppPane::class }.plus(firstAppPane)
        }

        // The emitted value is ignored. Any error only raises the flag, and the UI clears it
        // through onShowErrorOk.
        coroutineScope.launch {
            errorsManager.error.collect {
                _showError.value = true
            }
        }

        // set account
        coroutineScope.launch(Dispatchers.IO) {
            // Without a default account, account stays null and the dock keeps only the mail item.
            val defaultAccount = accountRepository.getDefaultAccount() ?: return@launch
            _account.emit(defaultAccount.toUiMapper())
            
            // Runs after the account is emitted because the dock depends on this account, through
            // isStageUser, and on workspace provisioning.
            loadDockItem(defaultAccount)
        }

        // Each badge count is copied into the local StateFlow so the UI only sees this component's
        // flows.
        coroutineScope.launch(Dispatchers.IO) {
            notificationManager.mailBadgeCountNotify.collect { count ->
                _mailUnreadCount.emit(count)
            }
        }

        coroutineScope.launch(Dispatchers.IO) {
            notificationManager.chatBadgeCountNotify.collect { count ->
                _chatUnreadCount.emit(count)
            }
        }

        watchAppChange()
    }

    /**
     * Builds the list in a fixed order: mail, contacts, calendar, chat, dashboard, AI agent. It
     * then replaces the whole dock at once. For example, with the MarketProfile store type, chat
     * supported, extraction off, the AI agent off and a non-stage user, the result is [mail,
     * calendar, chat].
     */
    private suspend fun loadDockItem(account: AccountEntity) {
        
        val items = mutableListOf<DockItem>()
        items.add(DockItem.mailPane)
        if (appConfigManager.getAppStoreType() != AppConfigStoreType.MarketProfile) {
            items.add(DockItem.contactPane)
        }
        items.add(DockItem.calendarPane)

        if (ServiceLocator.nfalManager.chatApiManager.isSupport()) {
            items.add(DockItem.chatPane)
        }

        // If there is no workspace provision, AIProvision.default decides the dashboard and agent
        // flags.
        val aiProvision = workspaceRepository.getProvision()?.toAiProvision() ?: AIProvision.default
        if (aiProvision.enableExtraction) {
            items.add(DockItem.dashboardPane)
        }

        // Stage users always get the AI agent item, whatever the provision says.
        if (aiProvision.enableAiAgent || account.isStageUser()) {
            items.add(DockItem.aiAgentPane)
        }

        _dockItems.emit(items)
    }

    private fun watchAppChange() {
        // Handlers run on singleDispatcher. Both repository lookups happen inside the handler, so
        // the default account is checked at the moment the event arrives.
        subscribe<EventNotification.AccountChange>(
            coroutineScope,
            singleDispatcher
        ) { event ->
            val defaultAccountId = accountRepository.getDefaultAccount()?.id
            // Changes to accounts other than the current default are ignored. A changed account
            // that can no longer be loaded is also skipped, and the previous value is kept.
            if (defaultAccountId == event.accountId) {
                val newAccount = accountRepository.getAccount(event.accountId)?.toUiMapper()
                if (newAccount != null) {
                    _account.emit(newAccount)
                }
            }
        }

        subscribe<EventNotification.AppMainTabChange>(
            coroutineScope,
            singleDispatcher
        ) {
            // Unlike the startup path, this reloads both the account and the dock on every
            // tab-change event. It does nothing if there is no default account.
            val account = accountRepository.getDefaultAccount() ?: return@subscribe
            _account.emit(account.toUiMapper())
            loadDockItem(account)
        }
    }

    override fun onMenuAction(action: MenuAction): Boolean {
        // Passes the action to the active pane only and returns that pane's result unchanged.
        return panelSlot.value.active.instance.onMenuAction(action)
    }

    override fun showPane(appPane: AppPane) {
        // Maps each AppPane to its stack configuration. The calendar always opens without a first
        // event, and the AI agent's pending query is cleared first.
        val pane = when (appPane) {
            AppPane.MailPane -> AppPaneView.MailPane
            AppPane.ContactsPane -> AppPaneView.ContactPane
            AppPane.ChatPane -> AppPaneView.ChatPane
            AppPane.CalendarPane -> AppPaneView.CalendarPane(null)
            AppPane.DashboardPane -> AppPaneView.DashboardPane
            AppPane.AiAgentPane -> {
                agentQueryStr = ""
                AppPaneView.AiAgentPane
            }
        }

        // Selecting the pane that is already active does nothing: no navigation, no onPanelChanged
        // and no analytics event. The mapping above still runs, so the agent query is cleared even
        // then.
        if (panelSlot.value.active.configuration.appPane != appPane) {
            panelNavigation.navigate { stack ->
                stack.filterNot { it::class == pane::class }.plus(pane)
            }

            onPanelChanged(appPane)
            ServiceLocator.analyticsManager.tracking(AnalyticsAction.PanelClick(appPane))
        }
    }

    override fun onActivated() {
        val pane = panelSlot.value.active.instance
        pane.onActivated()
    }

    override fun toggleViewMode() {
        // Does nothing when the active pane is not a mail pane.
        if (panelSlot.value.active.instance is MailPaneComponent) {
            val component = panelSlot.value.active.instance as MailPaneComponent
            component.toggleViewMode()
        }
    }

    private suspend fun invalidateMailList() {
        // Refreshes only the active mail pane. A mail pane lower in the stack is not refreshed.
        if (panelSlot.value.active.configuration.appPane != AppPane.MailPane) {
            return
        }

        val mailPaneComponent = panelSlot.value.active.instance as? MailPaneComponent
        mailPaneComponent?.invalidateList()
    }

    override suspend fun showOutbox(accountId: Long) {
        // Does not switch panes. When mail is not active the request is dropped.
        if (panelSlot.value.active.configuration.appPane != AppPane.MailPane) {
            return
        }
        val mailPaneComponent = panelSlot.value.active.instance as? MailPaneComponent
        mailPaneComponent?.showOutbox(accountId)
    }

    override suspend fun showEvent(argument: EventId) {
        // When the calendar is not active, a new CalendarPane configuration carrying the event
        // replaces any calendar entry in the stack, so the created pane receives the event through
        // firstEventId. When it is already active, the event is passed to showEventDetail instead.
        // No analytics event is sent on this path.
        if (panelSlot.value.active.configuration.appPane != AppPane.CalendarPane) {
            val config = AppPaneView.CalendarPane(
                firstEventId = argument
            )
            panelNavigation.navigate { stack ->
                stack.filterNot { it::class == config::class }.plus(config)
            }
            onPanelChanged(AppPane.CalendarPane)
        } else {
            val component = panelSlot.value.active.instance as? CalendarPaneComponent
            component?.showEventDetail(argument)
        }
    }

    override suspend fun showChat(argument: ChatItemEntity) {
        // When chat is not active, this only switches to the chat pane. The argument is passed to
        // showChatItem only when a chat pane is already active.
        if (panelSlot.value.active.configuration.appPane != AppPane.ChatPane) {
            val config = AppPaneView.ChatPane
            panelNavigation.navigate { stack ->
                stack.filterNot { it::class == config::class }.plus(config)
            }
            onPanelChanged(AppPane.ChatPane)
        } else {
            val component = panelSlot.value.active.instance as? ChatPaneComponent
            component?.showChatItem(argument)
        }
    }

    override suspend fun showOfficeOracle(queryStr: String) {
        if (panelSlot.value.active.configuration.appPane != AppPane.AiAgentPane) {
            // The query is stored before navigating so a newly created agent pane receives it
            // through its constructor.
            agentQueryStr = queryStr
            val config = AppPaneView.AiAgentPane
            panelNavigation.navigate(
                transformer = { stack ->
                    stack.filterNot { it::class == config::class }.plus(config)
                },
                onComplete = { _, _ ->
                    // do nothing.
                }
            )
            onPanelChanged(AppPane.AiAgentPane)

            // query now to exist component.
            val panel = panelSlot.value.items.firstOrNull {
                it.instance is AiAgentPaneComponent
            }?.instance as? AiAgentPaneComponent
            panel?.askQuestion(queryStr)
        } else {
            (panelSlot.value.active.instance as? AiAgentPaneComponent)?.askQuestion(queryStr)
        }
    }

    /**
     * Only clears the flag. The errors themselves remain in errorsManager.
     */
    override fun onShowErrorOk() {
        _showError.value = false
    }

    override fun onShowSettings() {
        appRouter.showSettings()
    }

    override fun onShowErrorDialog() {
        // Always activates the single Unit configuration, so only one error dialog can be present
        // at a time.
        errorDialogNavigation.activate(Unit)
    }
}
