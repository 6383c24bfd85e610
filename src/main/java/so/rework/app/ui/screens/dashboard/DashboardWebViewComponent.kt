/*
 * Hosts a web dashboard in a JxBrowser Browser and exposes this component to the page's JavaScript
 * as window.OMNative, so the page can list schedules and tasks, change their status, delete and
 * undo, and open items. The init block loads the start URL and installs browser callbacks. On
 * every finished load it pushes the language and config into the page. Four collectors keep the
 * page in step with app-state changes. Calls from the page run on coroutines: reads and filter
 * calls use a one-thread dispatcher, and status changes use Dispatchers.IO. Results go back
 * through JsFunction callbacks invoked with the main frame's window as scope. cacheTaskItems holds
 * task items while a status request is pending, and getTasks lets a cached item override the
 * stored status. actionJob lets undoDelete cancel the latest pending delete.
 */
package so.rework.app.ui.screens.dashboard

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.ninefolders.hd3.LogTimber
import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.ninefolders.hd3.domain.dashboard.AiDashboardResult
import com.ninefolders.hd3.domain.debug.NPDebug
import com.ninefolders.hd3.domain.entity.MessageEntity
import com.ninefolders.hd3.domain.exception.toStackTraceString
import com.ninefolders.hd3.domain.mapper.toUiMapper
import com.ninefolders.hd3.domain.model.AiExtractionConfig
import com.ninefolders.hd3.domain.model.DashboardConfig
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.dashboard.AiDashboardFilter
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.utils.DateTimeUtils
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiEmailStatusSelector
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiExtractionType
import com.rework.foundation.model.ai.AiTaskExtraction
import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.browser.callback.BrowserCallback
import com.teamdev.jxbrowser.browser.callback.ConfirmCallback
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback
import com.teamdev.jxbrowser.browser.callback.OpenExternalAppCallback
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import com.teamdev.jxbrowser.browser.event.BrowserClosed
import com.teamdev.jxbrowser.callback.internal.DefaultCallbacks
import com.teamdev.jxbrowser.event.Subscription
import com.teamdev.jxbrowser.js.JsAccessible
import com.teamdev.jxbrowser.js.JsFunction
import com.teamdev.jxbrowser.js.JsObject
import com.teamdev.jxbrowser.navigation.event.LoadFinished
import com.teamdev.jxbrowser.navigation.event.NavigationRedirected
import com.teamdev.jxbrowser.navigation.event.NavigationStarted
import kotlin.jvm.optionals.getOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.joda.time.DateTime
import so.rework.app.data.ServiceLocator
import so.rework.app.extension.registerDefaultCallbacks
import so.rework.app.ui.model.ExtractedEventData
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.model.dashboard.AiDashboard
import so.rework.app.ui.model.threads.Thread
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent
import so.rework.app.ui.screens.mail.detail.threads.UserCacheHandler
import so.rework.app.ui.windows.AppRouter
import java.util.TimeZone

class DashboardWebViewComponent internal constructor(
    componentContext: ComponentContext,
    internal val browser: Browser,
    internal val appRouter: AppRouter,
    internal val userActionDialogComponent: UserActionDialogComponent,
    private val userCacheHandler: UserCacheHandler,
    private val screenType: ScreenType,
    devTool: DevTool,
) : BaseComponent(componentContext) {

    /**
     * Internal members are reachable by the helper actions and collectors that receive this
     * component as a parameter.
     */
    internal val accountRepository = ServiceLocator.accountRepository
    private val messageRepository = ServiceLocator.messageRepository
    internal val appChangeNotifier = ServiceLocator.appChangeNotifier
    internal val aiIntelligenceController = ServiceLocator.aiIntelligenceController
    internal val conversationRepository = ServiceLocator.conversationRepository
    private val dateTimeController = ServiceLocator.dateTimeController
    internal val appStateManager = ServiceLocator.appStateManager
    internal val preferenceRepository = ServiceLocator.preferenceRepository

    /**
     * One-thread pool for page reads, filter storage, openContact and the bulk delete calls, so
     * their non-suspending work stays on a single thread. The pool is closed in doOnDestroy.
     */
    private val dispatcher by lazy {
        newFixedThreadPoolContext(1, "DashboardWebViewComponent")
    }

    /**
     * Dispatcher for the status-changing calls: single deletes, complete, clear and undo.
     */
    private val requestDispatcher by lazy {
        Dispatchers.IO
    }

    /**
     * Set only when devTool.use is true. showDevTools unsubscribes them and sets them to null.
     */
    internal var onRedirected: Subscription? = null
    internal var onStarted: Subscription? = null
    internal val _selectionWebItem = MutableStateFlow<WebContextParam?>(null)
    /**
     * Read-only view of _selectionWebItem, which is the only writable handle.
     */
    val selectionWebItem: StateFlow<WebContextParam?> = _selectionWebItem.asStateFlow()

    /**
     * Task items keyed by AiDashboardId. They are cached while a status request runs, read by
     * getTasks to override the status, and restored by undoTaskDelete.
     */
    internal val cacheTaskItems = DashboardCache(AiExtractionType.Task)

    /**
     * Becomes true after the first LoadFinished has pushed language and config. Nothing in this
     * class resets it.
     */
    internal var isReady = false

    /**
     * Job of the latest deleteSchedule or deleteTask. A newer call replaces the reference, so
     * undoDelete can cancel only the most recent one.
     */
    private var actionJob: Job? = null
    /**
     * Filled by getSchedules and read by addToCalendar. Until getSchedules has run it is empty, so
     * addToCalendar finds nothing and returns.
     */
    private var aiSchedules = emptyList<Thread.Message>()

    init {
        // The saved dashboard filters, which setFilters writes, go into the start URL built by
        // devTool.
        browser.navigation().loadUrl(devTool.buildUrl(preferenceRepository.getDashboardFilters()))

        browser.settings().disableOverscrollHistoryNavigation()
        // Puts this component on each frame's window as OMNative, which is how the page reaches
        // the @JsAccessible methods.
        browser.set(InjectJsCallback::class.java, InjectJsCallback { params ->
            val windowObject = params.frame().executeJavaScript<JsObject>("window")
            windowObject?.putProperty("OMNative", this@DashboardWebViewComponent)
            InjectJsCallback.Response.proceed()
        })

        // Popups are suppressed and external apps are cancelled. Confirm dialogs and context menus
        // are handed to helper actions on coroutineScope.
        val browserCallbacks = arrayOf<BrowserCallback>(
            CreatePopupCallback {
                CreatePopupCallback.Response.suppress()
            },
            OpenExternalAppCallback { params, action -> action.cancel() },
            ConfirmCallback { params, tell ->
                coroutineScope.launch {
                    // tell is passed along, so the helper answers the dialog later, from the
                    // coroutine.
                    DashboardWebViewConfirmAction(params, component = this@DashboardWebViewComponent, tell).show()
                }
            },
            ShowContextMenuCallback { param, action ->
                coroutineScope.launch {
                    DashboardWebViewContextMenuAction(
                        component = this@DashboardWebViewComponent,
                        param,
                    ).send()
                }
                // The native menu is closed at once, without waiting for the launched helper to
                // send its result.
                action.close()
            },
        )

        // register the default callbacks together with the custom ones
        val defaultCallbackSubscription: DefaultCallbacks =
            browser.registerDefaultCallbacks(browserCallbacks)

        // Runs after every finished load, reloads included, so each new document gets the current
        // language and config again.
        val statusSubscription = browser.navigation().on(LoadFinished::class.java) {
            // Events can still arrive after the browser is closed. Running JavaScript then would
            // fail, so the handler returns early.
            if (browser.isClosed) return@on
            setLanguage(appStateManager.locale.value)
            notifyConfig(appStateManager.accounts.value)
            isReady = true
        }

        // When the browser closes, the default callbacks are unregistered. Any exception is
        // printed and reported, not rethrown.
        val closeSubscription = browser.on(BrowserClosed::class.java) {
            try {
                defaultCallbackSubscription.unregister()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                ServiceLocator.crashReportManager.sendException(ignore)
            }
        }

        // In dev-tool mode, redirects and main-frame navigations are stopped, so the page stays on
        // the loaded URL while subframes can still navigate. The initial loadUrl above runs before
        // these subscriptions exist.
        if (devTool.use) {
            onRedirected =
                browser.navigation().on(NavigationRedirected::class.java) { event ->
                    event.navigation().stop()
                }

            onStarted =
                browser.navigation().on(NavigationStarted::class.java) { params ->
                    if (params.isInMainFrame) {
                        params.navigation().stop()
                    }
                }
        } else {
            onRedirected = null
            onStarted = null
        }

        // Releases every subscription and closes the one-thread dispatcher when the component's
        // lifecycle is destroyed.
        lifecycle.doOnDestroy {
            defaultCallbackSubscription.unregister()
            closeSubscription.unsubscribe()
            statusSubscription.unsubscribe()
            onRedirected?.unsubscribe()
            onStarted?.unsubscribe()
            dispatcher.close()
        }

        // collect suspends for as long as the flow keeps emitting, so each of the four collectors
        // needs its own launch.
        coroutineScope.launch {
            appStateManager.dateFormat.collect(DashboardWebViewDateFormatCollector(this@DashboardWebViewComponent))
        }

        coroutineScope.launch {
            appStateManager.accounts.collect(DashboardWebViewAccountsCollector(this@DashboardWebViewComponent))
        }

        coroutineScope.launch {
            appStateManager.timeFormat.collect(DashboardWebViewTimeFormatCollector(this@DashboardWebViewComponent))
        }
        coroutineScope.launch {
            appStateManager.locale.collect(DashboardWebViewLanguageCollector(this@DashboardWebViewComponent))
        }
    }

    /**
     * Builds DashboardConfig from the current locale, the date format, the time format rendered
     * for that locale, and the emailWithAlias lists of all accounts flattened in account order.
     */
    internal fun notifyConfig(accounts: List<Account>) {
        val emails = accounts.flatMap { it.emailWithAlias }
        setConfig(
            DashboardConfig(
                appStateManager.locale.value,
                appStateManager.dateFormat.value.format,
                appStateManager.timeFormat.value.toFormat(appStateManager.locale.value),
                emails
            )
        )
    }

    /**
     * The navigation blockers are removed first. Otherwise the NavigationStarted handler would
     * stop this main-frame load.
     */
    fun showDevTools(url: String) {
        onRedirected?.unsubscribe()
        onStarted?.unsubscribe()
        onRedirected = null
        onStarted = null
        browser.navigation().loadUrl(url)
    }

    /**
     * Calls the page's changeLanguage with lang inside a single-quoted literal. Any exception is
     * printed and swallowed, so load handlers and collectors keep running.
     */
    internal fun setLanguage(lang: String) {
        try {
            browser.mainFrame()?.getOrNull()?.executeJavaScript<Unit>("window.changeLanguage('$lang')")
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    private fun setConfig(config: DashboardConfig) {
        try {
            // The config JSON is embedded in a template literal and passed to the page's
            // setConfig. Failures are printed and swallowed.
            browser.mainFrame()?.getOrNull()?.executeJavaScript<Unit>("window.setConfig(`${config.toJson()}`)")
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * When the cache has no user, returns an address that uses the email for both fields.
     */
    suspend fun findUser(email: String): Thread.Address {
        return withContext(Dispatchers.IO) {
            userCacheHandler.findUser(email) ?: Thread.Address(email, email)
        }
    }

    /**
     * Returns null when the message is missing or the controller throws. On success the new
     * extraction is stored locally before it is returned.
     */
    internal suspend fun deleteEvent(dashboardId: AiDashboardId): AiExtraction? {
        return withContext(requestDispatcher) {
            val message = messageRepository.getMessage(dashboardId.emailId) ?: return@withContext null
            runCatching {
                aiIntelligenceController.deleteEvent(
                    message,
                    dashboardId.itemId.toString()
                )
            }.onSuccess { aiExtraction ->
                messageRepository.updateAiExtraction(message, aiExtraction)
            }.getOrNull()
        }
    }

    /**
     * @param callback the result of schedules.
     * @see so.rework.app.ui.model.dashboard.AiDashboard
     */
    @JsAccessible
    fun getSchedules(callback: JsFunction) {
        // Forwards an empty filter string to the two-argument overload.
        getSchedules("", callback)
    }

    /**
     * @param filter dashboard filter, or an empty string
     * @param callback the result of schedules.
     * @see so.rework.app.ui.model.dashboard.AiDashboard
     */
    @JsAccessible
    fun getSchedules(filter: String, callback: JsFunction) {
        // scope is the main frame's window, used as this for the callback. filter is parsed by
        // AiDashboardFilter.create, and the stored extraction preferences are read before the
        // query.
        coroutineScope.launch(dispatcher) {
            val scope = browser.mainFrame()?.getOrNull()?.executeJavaScript<JsObject>("window")
            val aiDashboardFilter = AiDashboardFilter.create(filter)
            val aiExtractionConfig = preferenceRepository.getAiExtractionConfig()
            try {
                // A null email list makes emails!! below throw. The catch then answers the page
                // with an empty array.
                val emails = accountRepository.getAccountEmails(null, false)
                val entities = conversationRepository.getAiDashboardConversations(
                    AiEmailStatusSelector.Calendar,
                    aiDashboardFilter
                )

                // The first flag is forced to true, while the info and tracking choices come from
                // preferences.
                val extractionConfig = AiExtractionConfig(
                    true,
                    aiExtractionConfig.useInfo,
                    aiExtractionConfig.useTracking
                )
                // Conversations without a latest email are skipped. Each pair keeps the email's
                // aiSummary next to the built message.
                val messages = entities.mapNotNull { conversation ->
                    conversation.latestEmail?.let {
                        val aiSummary = it.aiSummary
                        val message = Thread.Message.create(
                            false,
                            conversation,
                            emails!!,
                            isTrash = false,
                            isBlocked = false,
                            extractionConfig,
                            SchedulesAiExtractionFunction(this@DashboardWebViewComponent)
                        )
                        Pair(aiSummary, message)
                    }
                }
                // Stores every built message before the date filter. addToCalendar can therefore
                // find a message even when all of its schedules are filtered out.
                aiSchedules = messages.map { it.second }

                // today is read before addDays(-1) changes nowTime, so the two dates differ by one
                // day in the default time zone.
                val nowTime = DateTime.now().toMutableDateTime()
                val today = DateTimeUtils.millisToDate(nowTime.millis, TimeZone.getDefault())
                nowTime.addDays(-1)
                val yesterday = DateTimeUtils.millisToDate(nowTime.millis, TimeZone.getDefault())
                val schedules = messages.flatMap { (aiSummary, message) ->
                    AiDashboard.AiSchedule.create(
                        aiSummary,
                        message,
                        today!!,
                        dateTimeController
                    )
                }.filter { schedule ->
                    // schedule 목록 규칙 적용 - 시작, 끝 시간 정보가 없는 일정 제거
                    val startDate = DateTimeUtils.convertToDate(schedule.rawStartTime)
                    // A schedule is kept when any known date is after yesterday. With both dates
                    // known, it is dropped only when both are on or before yesterday: start
                    // yesterday and end today is kept, while start two days ago and end yesterday
                    // is dropped. With only an end date, an end of yesterday is dropped.
                    val endDate = DateTimeUtils.convertToDate(schedule.rawEndTime)
                    if (startDate == null && endDate == null) {
                        false
                    } else if (startDate != null && endDate != null) {
                        !(startDate <= yesterday!! && endDate <= yesterday)
                    } else if (startDate != null) {
                        startDate > yesterday!!
                    } else if (endDate != null) {
                        endDate > yesterday!!
                    } else {
                        false
                    }
                }

                // Schedules are sorted by time and those without a date are dropped. groupBy keeps
                // first-appearance order, so the days come out in sorted order.
                val results = AiDashboard.AiSchedule.run { schedules.orderByTime() }
                    .filter { !it.date.isNullOrEmpty() }
                    .groupBy { it.date!! }.let {
                        AiDashboard.AiScheduleDay.create(it)
                    }
                callback.invoke(scope, AiDashboard.AiScheduleDay.toJson(results))
            } catch (e: Exception) {
                LogTimber.wtf(e)
                if (!browser.isClosed) {
                    callback.invoke(scope, "[]")
                }
            }
        }
    }

    /**
     * Returns the saved filter string. A null callback means nothing is sent back.
     */
    @JsAccessible
    fun getFilters(callback: JsFunction?) {
        coroutineScope.launch(dispatcher) {
            val scope = browser.mainFrame()?.getOrNull()?.executeJavaScript<JsObject>("window")
            callback?.invoke(scope, preferenceRepository.getDashboardFilters())
        }
    }

    /**
     * Persists the string. The next component's start URL is built from it.
     */
    @JsAccessible
    fun setFilters(filters: String) {
        coroutineScope.launch(dispatcher) {
            preferenceRepository.setDashboardFilters(filters)
        }
    }

    /**
     * @param name  user name
     * @param email user email address
     */
    @JsAccessible
    fun openContact(name: String?, email: String) {
        // Hands the name and email to openContactInBackground on the one-thread dispatcher.
        coroutineScope.launch(dispatcher) {
            openContactInBackground(this@DashboardWebViewComponent, name, email)
        }
    }

    @JsAccessible
    fun deleteScheduleByIds(items: List<String>, callback: JsFunction?) {
        // The bulk delete runs in a helper action that gets this component and the optional
        // callback.
        coroutineScope.launch(dispatcher) {
            DashboardWebViewDeleteScheduleByIdsAction(items, this@DashboardWebViewComponent, callback).run()
        }
    }

    /**
     * Each email's message is loaded once. When it is missing, every id in that group fails with
     * "message not found". Otherwise action runs per id: a success gives true, and a failure gives
     * the first three stack-trace lines. Results are appended in grouping order, then id order.
     */
    internal suspend fun deleteAction(
        grouping: Map<Long, List<AiDashboardId>>,
        results: MutableList<AiDashboardResult>,
        action: suspend (MessageEntity, AiDashboardId) -> Result<AiExtraction>
    ) {
        for ((emailId, dashboardIds) in grouping) {
            val message = messageRepository.getMessage(emailId)
            if (message == null) {
                dashboardIds.map { AiDashboardResult(it.toWeb(), false, "message not found") }
                    .let { results.addAll(it) }
            } else {
                // Each success overwrites this, so one store per message saves the last successful
                // extraction. For ids A ok, B failed, C ok, the results are true, false, true, and
                // C's extraction is saved. If all ids fail, nothing is saved.
                var aiExtraction: AiExtraction? = null
                dashboardIds.map { dashboardId ->
                    val runResult = action(message, dashboardId)
                    runResult.getOrNull()?.let {
                        aiExtraction = it
                        AiDashboardResult(dashboardId.toWeb(), true, null)
                    } ?: run {
                        AiDashboardResult(
                            dashboardId.toWeb(),
                            false,
                            runResult.exceptionOrNull().toStackTraceString().lines().take(3).joinToString("\n")
                        )
                    }
                }.let { results.addAll(it) }

                // A failed local store is only logged. The results already added stay marked as
                // successful.
                runCatching {
                    aiExtraction?.let {
                        messageRepository.updateAiExtraction(message, it)
                    }
                }.onFailure { ignore ->
                    LogTimber.wtf(ignore, "Failed to updateAiExtraction")
                }
            }
        }
    }

    @JsAccessible
    fun deleteTaskByFilter(filter: String, callback: JsFunction?) {
        coroutineScope.launch(dispatcher) {
            // The filter-based task deletion runs in deleteTaskByFilterInBackground on the
            // one-thread dispatcher.
            deleteTaskByFilterInBackground(filter, callback)
        }
    }

    @JsAccessible
    fun getTasks(filter: String, callback: JsFunction) {
        coroutineScope.launch(dispatcher) {
            val aiDashboardFilter = AiDashboardFilter.create(filter)
            val scope = browser.mainFrame()?.getOrNull()?.executeJavaScript<JsObject>("window")
            val aiExtractionConfig = preferenceRepository.getAiExtractionConfig()
            // Statuses are emptied so the query does not filter by status. A null parsed filter
            // stays null.
            val statusFilter = aiDashboardFilter?.copy(statuses = emptyList())
            try {
                val emails = accountRepository.getAccountEmails(null, false)
                val entities = conversationRepository.getAiDashboardConversations(
                    AiEmailStatusSelector.Task, statusFilter
                )

                val extractionConfig = AiExtractionConfig(
                    true,
                    aiExtractionConfig.useInfo,
                    aiExtractionConfig.useTracking
                )
                val messages = entities.mapNotNull { conversation ->
                    conversation.latestEmail?.let {
                        val aiSummary = it.aiSummary
                        val message = Thread.Message.create(
                            false,
                            conversation,
                            emails!!,
                            isTrash = false,
                            isBlocked = false,
                            extractionConfig,
                            TasksAiExtractionFunction(this@DashboardWebViewComponent)
                        )
                        Pair(aiSummary, message)
                    }
                }

                // When the cache holds an AiTaskExtraction whose taskStatus maps to a dashboard
                // status, that status replaces the stored one. Otherwise the task is unchanged.
                val tasks = messages.flatMap { (aiSummary, message) ->
                    AiDashboard.AiTask.create(aiSummary, message)
                }.map { aiTask ->
                    cacheTaskItems.getItem(AiDashboardId.create(aiTask.id)).let {
                        if (it is AiTaskExtraction && !it.taskStatus.isNullOrEmpty()) {
                            AiEmailStatus.of(it.taskStatus!!)?.toDashboardStatus()?.let { status ->
                                aiTask.copy(status = status)
                            } ?: aiTask
                        } else {
                            aiTask
                        }
                    }
                }

                // On success the callback gets the tasks as JSON. The catch below answers with an
                // empty array when the browser is still open.
                callback.invoke(scope, AiDashboard.AiTask.toJson(tasks))
            } catch (e: Exception) {
                LogTimber.wtf(e)
                if (!browser.isClosed) {
                    callback.invoke(scope, "[]")
                }
            }
        }
    }

    @JsAccessible
    fun deleteSchedule(scheduleId: String, callback: JsFunction) {
        // The job is kept in actionJob so undoDelete can cancel it.
        actionJob = coroutineScope.launch(requestDispatcher) {
            DashboardWebViewDeleteScheduleAction(scheduleId, this@DashboardWebViewComponent, callback).run()
        }
    }

    @JsAccessible
    fun deleteTask(taskId: String, callback: JsFunction) {
        // Also replaces actionJob, so a later deleteSchedule or deleteTask takes over the
        // cancellable slot.
        actionJob = coroutineScope.launch(requestDispatcher) {
            deleteTaskInBackground(taskId, callback)
        }
    }

    @JsAccessible
    fun clearTask(taskId: String, callback: JsFunction) {
        coroutineScope.launch(requestDispatcher) {
            val result = runCatching {
                // The callback receives true only when clearItemStatus returns a non-null
                // extraction. A missing message or a null controller result gives false.
                clearItemStatus(AiDashboardId.create(taskId))
            }

            returnJs(result, callback)
        }
    }

    private fun undoTaskDelete(dashboardId: AiDashboardId) {
        // The status is taken from the cache and the local message is updated before the change
        // notification. Only the remaining work runs in the background.
        val status = cacheTaskItems.restoreCacheItem(dashboardId)
        LogTimber.i("call undoDelete $dashboardId (Task)")

        val aiStatus = AiEmailStatus.of(status)
        messageRepository.undoIgnoreTaskId(dashboardId.emailId, dashboardId.itemId, aiStatus)
        appChangeNotifier.notifyAiExtractionChange()

        coroutineScope.launch(requestDispatcher) {
            undoTaskDeleteInBackground(dashboardId, status, aiStatus)
        }
    }

    private fun undoEventDelete(dashboardId: AiDashboardId) {
        LogTimber.i("call undoDelete $dashboardId (Event)")

        // The event id is un-ignored locally, then its status is cleared. Failures are only
        // logged.
        coroutineScope.launch(requestDispatcher) {
            try {
                messageRepository.undoIgnoreEventId(dashboardId.emailId, dashboardId.itemId)
                clearItemStatus(dashboardId)
            } catch (e: Exception) {
                LogTimber.wtf(e, "Failed to undoDelete $dashboardId (Event)")
            }
        }
    }

    @JsAccessible
    fun undoDelete(itemId: String) {
        coroutineScope.launch(requestDispatcher) {
            actionJob?.cancel()
            actionJob = null

            val dashboardId = AiDashboardId.create(itemId)
            when (dashboardId.type) {
                AiExtractionType.Task -> undoTaskDelete(dashboardId)
                AiExtractionType.Event -> undoEventDelete(dashboardId)
                else -> throw NPDebug.shouldNotBeHere()
            }
        }
    }

    @JsAccessible
    fun addToCalendar(scheduleId: String) {
        // The id is parsed outside the coroutine. The message is matched by comparing emailId as a
        // string with the stored message ids. A missing schedule, message, account or extracted
        // data ends silently.
        val dashboardId = AiDashboardId.create(scheduleId)
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val threadMessage =
                    aiSchedules.firstOrNull { dashboardId.emailId.toString() == it.id }
                        ?: return@launch
                val message = messageRepository.getMessage(dashboardId.emailId) ?: return@launch
                val account =
                    accountRepository.getAccount(message.accountKey)?.let { it.toUiMapper() }
                        ?: return@launch
                ExtractedEventData.extractEventData(
                    account,
                    threadMessage,
                    dashboardId.itemId.toString()
                )?.also {
                    appRouter.addEventWithExtractedData(account, it, screenType)
                }
            } catch (e: Exception) {
                LogTimber.wtf(e)
            }
        }
    }

    @JsAccessible
    fun completeTask(taskId: String, callback: JsFunction) {
        coroutineScope.launch(requestDispatcher) {
            val result = runCatching {
                // The result is reported through returnJs: true only when a non-null extraction
                // came back.
                updateTaskStatus(AiDashboardId.create(taskId), AiEmailStatus.Completed)
            }
            returnJs(result, callback)
        }
    }

    @JsAccessible
    fun openSchedule(scheduleId: String) {
        // Schedules and tasks share openViewer, which passes the raw id to openViewerInBackground.
        openViewer(scheduleId)
    }

    @JsAccessible
    fun openTask(taskId: String) {
        openViewer(taskId)
    }

    /**
     * Returns null when the message is missing. For a task, a copy reset to orgStatus is cached
     * while the request runs, so getTasks shows the original status. The finally block removes
     * that entry even when the request throws. Events are not cached, and Info throws.
     */
    internal suspend fun clearItemStatus(dashboardId: AiDashboardId): AiExtraction? {
        return withContext(requestDispatcher) {
            messageRepository.getMessage(dashboardId.emailId)?.let { message ->
                var isCache = false
                try {
                    val extraction = when (dashboardId.type) {
                        AiExtractionType.Task -> {
                            // keep the original status cached while the request runs
                            val extractionItem = dashboardId.findItem(message.aiExtraction)
                            val item = (extractionItem as? AiTaskExtraction)?.let {
                                it.copy(status = it.orgStatus)
                            }
                            cacheTaskItems.cacheItem(dashboardId, item)
                            // Set only after the item is cached, so finally clears only what was
                            // actually cached.
                            isCache = true
                            aiIntelligenceController.clearTaskStatus(
                                message,
                                dashboardId.itemId.toString()
                            )
                        }
                        AiExtractionType.Event -> {
                            aiIntelligenceController.clearEventStatus(
                                message,
                                dashboardId.itemId.toString()
                            )
                        }
                        AiExtractionType.Info -> throw NPDebug.shouldNotBeHere()
                    }

                    // A non-null controller result is stored on the message.
                    extraction?.also {
                        messageRepository.updateAiExtraction(message, it)
                    }
                } finally {
                    if (isCache) {
                        cacheTaskItems.clearCacheItem(dashboardId)
                    }
                }
            }
        }
    }

    internal suspend fun updateTaskStatus(
        dashboardId: AiDashboardId,
        status: AiEmailStatus?
    ): AiExtraction? {
        // Ignore caches the current item and leaves it cached after the call, because isCache
        // stays false; undoTaskDelete later restores from that entry. Completed caches a copy
        // marked completed and clears it in finally. Any other status needs a non-null status with
        // a server value, or it throws.
        LogTimber.w("update task status : id=$dashboardId, status=$status")

        return withContext(requestDispatcher) {
            messageRepository.getMessage(dashboardId.emailId)?.let { message ->
                var isCache = false
                try {
                    val extraction = when (status) {
                        AiEmailStatus.Ignore -> {
                            cacheTaskItems.cacheItem(dashboardId, dashboardId.findItem(message.aiExtraction))
                            aiIntelligenceController.requestIgnoreTask(message, dashboardId.itemId.toString())
                        }
                        AiEmailStatus.Completed -> {
                            val extractionItem = dashboardId.findItem(message.aiExtraction)
                            val item = (extractionItem as? AiTaskExtraction)?.copy(
                                status = AiEmailStatus.Completed.value
                            )
                            cacheTaskItems.cacheItem(dashboardId, item)

                            isCache = true
                            aiIntelligenceController.requestCompletedTask(message, dashboardId.itemId.toString())
                        }
                        else -> {
                            if (status != null && !status.serverValue.isNullOrEmpty()) {
                                aiIntelligenceController.updateTaskStatus(
                                    message,
                                    dashboardId.itemId.toString(),
                                    status
                                )
                            } else {
                                throw NPDebug.shouldNotBeHere()
                            }
                        }
                    }

                    extraction?.also {
                        messageRepository.updateAiExtraction(message, it)
                    }
                } finally {
                    if (isCache) {
                        cacheTaskItems.clearCacheItem(dashboardId)
                    }
                }
            }
        }
    }

    private fun openViewer(itemId: String) {
        // Runs the viewer lookup on Dispatchers.IO, off the caller's thread.
        coroutineScope.launch(Dispatchers.IO) {
            openViewerInBackground(itemId)
        }
    }

    /**
     * Returns false without invoking the callback when the browser is closed. Otherwise the page
     * gets true only for a success with a non-null value; a success holding null gives false.
     * Failures are logged first.
     */
    internal fun returnJs(result: Result<Any?>, callback: JsFunction): Boolean =
        if (browser.isClosed) {
            false
        } else {
            val scope = browser.mainFrame()?.getOrNull()?.executeJavaScript<JsObject>("window")
            (result.isSuccess && result.getOrNull() != null).also {
                result.exceptionOrNull()?.also { e ->
                    LogTimber.wtf(e)
                }
                callback.invoke(scope, it)
            }
        }

    fun refreshExtractions() {
        // Does nothing once the browser is closed. Otherwise it asks the page to reload tasks,
        // then schedules, through its window functions.
        if (browser.isClosed) {
            return
        }

        browser.mainFrame()?.getOrNull()?.executeJavaScript<Unit>("window.refreshTasks()")
        browser.mainFrame()?.getOrNull()?.executeJavaScript<Unit>("window.refreshSchedules()")
    }
}
