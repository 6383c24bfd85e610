/*
 * Runs the dashboard pane: on creation it loads the workspace account, creates a browser-backed
 * web view child and marks the view as loaded, then resets the search state. Search state lives in
 * the delegated search component. Each search call first updates that state and then drives the
 * browser's text finder, whose final results are published through findResult. AI task change
 * events go to a delayed refresher that reloads extractions in the web view. The browser is closed
 * with a delay once the pane's lifecycle is destroyed.
 */
package so.rework.app.ui.screens.dashboard

import androidx.compose.ui.graphics.Color

import app.officemail.desktop.desktop.generated.resources.Res
import app.officemail.desktop.desktop.generated.resources.ic_toolbar_info
import app.officemail.desktop.desktop.generated.resources.ok
import app.officemail.desktop.webview.WebViewEngine

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.childContext
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.ninefolders.hd3.domain.mapper.toUiMapper
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import com.ninefolders.hd3.domain.model.virtual.Account
import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.search.FindOptions
import com.teamdev.jxbrowser.search.FindResult

import java.util.function.Consumer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import so.rework.app.data.ServiceLocator
import so.rework.app.data.controller.DelayRefresher
import so.rework.app.ui.model.DialogInfo
import so.rework.app.ui.model.DialogUserAction
import so.rework.app.ui.model.DrawableValue
import so.rework.app.ui.model.SearchState
import so.rework.app.ui.model.StringValue
import so.rework.app.ui.screens.base.DefaultAppPaneComponent
import so.rework.app.ui.screens.base.SearchComponent
import so.rework.app.ui.screens.base.component.DefaultWebActionComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.base.component.WebActionComponent
import so.rework.app.ui.screens.base.view.dialog.DevToolsView
import so.rework.app.ui.screens.mail.detail.threads.UserCacheHandler
import so.rework.app.ui.utils.subscribe
import so.rework.app.ui.windows.AppRouter

/**
 * The web action and search contracts are delegated to the constructor parameters. screenType is
 * declared before webActionComponent so that the default web action component can reuse it.
 */
class DefaultDashboardPaneComponent(
    componentContext: ComponentContext,
    private val appRouter: AppRouter,
    paneType: AppPane,
    toastComponent: ToastComponent,
    private val webViewEngine: WebViewEngine,
    private val userCacheHandler: UserCacheHandler,
    private val searchComponent: DefaultDashboardSearchComponent = DefaultDashboardSearchComponent(),
    private val screenType: ScreenType = ScreenType(AppPane.DashboardPane),
    private val webActionComponent: WebActionComponent = DefaultWebActionComponent(
        appRouter,
        screenType,
        -1L
    )
) : DefaultAppPaneComponent(componentContext, appRouter, paneType, toastComponent), DashboardPaneComponent,
    WebActionComponent by webActionComponent, SearchComponent<SearchState.DashboardSearchState> by searchComponent {

    /**
     * Stays null until loadWebView gets a browser. Callers use safe calls, so refreshes and dev
     * tools requests made before then do nothing.
     */
    override var webComponent: DashboardWebViewComponent? = null

    private val _webViewLoaded = MutableStateFlow(false)
    /**
     * Holds the last completed find result. Null means there is no active match set, and
     * finishSearch resets it to null.
     */
    private val _findResult = MutableStateFlow<FindResult?>(null)

    override val findResult: StateFlow<FindResult?> = _findResult.asStateFlow()

    /**
     * Becomes true after loadWebView returns, even when no browser could be created.
     */
    override val webViewLoaded: StateFlow<Boolean> = _webViewLoaded.asStateFlow()

    /**
     * Assigned only in loadWebView. The search methods and finishSearch return early while it is
     * null.
     */
    override var browser: Browser? = null

    private val _currentAccount: MutableStateFlow<Account?> = MutableStateFlow(null)
    override val currentAccount: StateFlow<Account?> = _currentAccount.asStateFlow()

    // Coalesces bursts of AI task changes into a single extraction refresh.
    private val delayRefresher = DelayRefresher(
        coroutineScope = coroutineScope,
        timeInMillis = 500,
        callback = {
            webComponent?.refreshExtractions()
        }
    )

    /**
     * The finder can report several times while it is still searching, and only the final result
     * is published. The callback is not suspending, so the emit is launched in the pane's scope.
     */
    private val findResponse = Consumer<FindResult> { result ->
        coroutineScope.launch {
            if (!result.isSearching) {
                _findResult.emit(result)
            }
        }
    }

    init {
        // The order matters: the account is set first, then the web view and its child are built,
        // and only then is webViewLoaded raised and the search state reset with no query.
        coroutineScope.launch(Dispatchers.IO) {
            val account = ServiceLocator.accountRepository.getWorkspaceAccountOrNull()
                ?.toUiMapper()
            _currentAccount.emit(account)
            loadWebView(DevTool.Product)
            _webViewLoaded.emit(true)
            updateSearchState(SearchState.DashboardSearchState(false, false, null))
        }

        // Events are handled on singleDispatcher. Every event only pokes the refresher, so a burst
        // becomes one refresh.
        subscribe<EventNotification.AiTaskChanged>(
            scope = coroutineScope,
            dispatcher = singleDispatcher
        ) {
            delayRefresher.refresh()
        }
    }

    override fun showDevTools() {
        // The dev tools dialog is never offered in release builds.
        if (ServiceLocator.vendor.isReleaseBuild) {
            return
        }

        coroutineScope.launch {
            val devToolsView = DevToolsView()

            val dialogInfo = DialogInfo(
                icon = DrawableValue(
                    Res.drawable.ic_toolbar_info,
                    Color(0xFF2DB414)
                ),
                title = StringValue(text = "DevTools"),
                message = StringValue(text = "Please enter the address of your test server:"),
                confirmText = Res.string.ok,
                isCancelable = false,
                additionalView = devToolsView
            )

            // The address is forwarded only on Ok with non-empty text. Any other action, and an
            // empty address, are ignored.
            when (showUserActionDialogAndWait(dialogInfo)) {
                DialogUserAction.Ok -> {
                    if (devToolsView.editText.value.isNotEmpty()) {
                        webComponent?.showDevTools(devToolsView.editText.value)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * The keyword is stored before searching, so onSearchNext and onSearchPrevious can reuse it.
     * An empty keyword ends the search instead of finding.
     */
    override suspend fun onSearchKeyword(keyword: String) {
        searchComponent.onSearchKeyword(keyword)
        findingText(keyword, false)
    }

    /**
     * Activating only updates state. Deactivating also clears results and the browser's highlight.
     */
    override suspend fun onSearchActivate(activate: Boolean) {
        searchComponent.onSearchActivate(activate)

        if (activate) {
            return
        }

        finishSearch()
    }

    private suspend fun findingText(word: String, searchBackward: Boolean) {
        // Without a browser nothing is searched and findResult is left as it is.
        val currentBrowser = browser ?: return

        val findOptions = FindOptions.newBuilder()
            .matchCase(false)
            .searchBackward(searchBackward)
            .build()

        val textFinder = currentBrowser.textFinder()

        // For example, typing "a" and then deleting it finds "a" first, then calls finishSearch
        // and clears everything.
        if (word.isNotEmpty()) {
            textFinder.find(word, findOptions, findResponse)
        } else {
            finishSearch()
        }
    }

    private suspend fun finishSearch() {
        // This is cleared before the browser checks, so the UI drops the match count even when the
        // browser is missing or closed.
        _findResult.emit(null)

        val currentBrowser = browser
        if (currentBrowser == null || currentBrowser.isClosed) {
            return
        }

        currentBrowser.textFinder()?.stopFindingAndClearSelection()
    }

    /**
     * Both previous and next rerun the stored query with only the direction changed. With no state
     * or no query they do nothing.
     */
    override suspend fun onSearchPrevious() {
        searchState.value?.query?.let {
            findingText(it, true)
        }
    }

    override suspend fun onSearchNext() {
        searchState.value?.query?.let {
            findingText(it, false)
        }
    }

    override fun focusFindText() {
        // This is a no-op if search is already active, so repeated focus requests do not
        // re-activate.
        if (searchState.value?.isActive == true) {
            return
        }

        coroutineScope.launch {
            onSearchActivate(true)
        }
    }

    private fun loadWebView(devTool: DevTool) {
        // newBrowser may return null, and then browser and webComponent both stay null.
        val browser = webViewEngine.newBrowser()
        if (browser != null) {
            this.browser = browser
            webComponent = DashboardWebViewComponent(
                componentContext = childContext("webview"),
                browser = browser,
                appRouter = appRouter,
                userActionDialogComponent = this,
                userCacheHandler = userCacheHandler,
                screenType = screenType,
                devTool = devTool
            )
            // Release the browser once this pane is destroyed.
            if (lifecycle.state == Lifecycle.State.DESTROYED) {
                // This runs off the main flow on IO, so the pane may already be destroyed here. A
                // callback registered now would miss that event, so the browser is closed at once.
                // Failures are printed, not rethrown.
                this.browser?.let {
                    try {
                        webViewEngine.closeBrowserDelayed(it)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

            } else {
                lifecycle.subscribe(
                    object : Lifecycle.Callbacks {
                        override fun onDestroy() {
                            // The field is read when the destroy happens, not captured at
                            // registration.
                            this@DefaultDashboardPaneComponent.browser?.let {
                                try {
                                    webViewEngine.closeBrowserDelayed(it)
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Reads straight through to the search component, which owns the state that updateSearchState
     * writes.
     */
    override val searchState: StateFlow<SearchState.DashboardSearchState?>
        get() = searchComponent.searchState

}
