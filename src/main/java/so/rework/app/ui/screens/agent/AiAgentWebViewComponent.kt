/*
 * Hosts the AI agent web page in a browser and bridges it to the app in both directions. At
 * construction it injects itself as window.OMNative into each frame's window and routes context
 * menus to a selection action. It then starts loading the agent URL for the query and subscribes
 * to the locale, date and time format flows. Native-to-page calls go through runScript, which does
 * nothing once the browser is closed or has no main frame. Page-to-native calls arrive through the
 * JsAccessible methods, which launch their work in the component scope, on the IO dispatcher when
 * they answer a JS callback.
 */
package so.rework.app.ui.screens.agent

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.request.ImageRequest
import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.virtual.Person
import com.rework.foundation.extension.jsonWithOption
import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import com.teamdev.jxbrowser.browser.event.BrowserClosed
import com.teamdev.jxbrowser.event.Subscription
import com.teamdev.jxbrowser.js.JsAccessible
import com.teamdev.jxbrowser.js.JsFunction
import com.teamdev.jxbrowser.js.JsObject
import com.teamdev.jxbrowser.navigation.event.LoadFinished
import kotlin.jvm.optionals.getOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import so.rework.app.data.ServiceLocator
import so.rework.app.extension.registerDefaultCallbacks
import so.rework.app.ui.model.DevTool
import so.rework.app.ui.model.ProductAgent
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.model.threads.escape
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.windows.AppRouter

/**
 * The AI agent page: loads it with the query and puts itself on the page as window.OMNative, whose
 * JsAccessible methods the page calls. Config changes (accounts, language, date and time formats)
 * are pushed to the page once it has loaded.
 */
class AiAgentWebViewComponent(
    componentContext: ComponentContext,
    internal val browser: Browser,
    internal val appRouter: AppRouter,
    internal val account: AccountEntity?,
    devTool: DevTool?,
    query: String,
    private val onLoadFinished: suspend () -> Unit,
    internal val onShowEmailView: (String, List<String>?, Boolean) -> Unit,
    internal val onSelectionWebItem: suspend (WebContextParam) -> Unit,
    internal val onShowContact: suspend (Address) -> Unit,
    private val onCloseEmailView: suspend () -> Unit,
) : BaseComponent(componentContext) {

    /**
     * The shared app state supplies the locale, date format and time format flows collected in
     * init.
     */
    internal val appStateManager = ServiceLocator.appStateManager
    internal val organizationRepository = ServiceLocator.organizationRepository
    /**
     * Lazy, so the image loader is created on the first avatar request.
     */
    private val imageLoader by lazy { ImageLoader(PlatformContext.INSTANCE) }

    /**
     * showDevTools unsubscribes and nulls this and onStarted before loading another URL, so a
     * handle is never unsubscribed twice.
     */
    internal var onRedirected: Subscription? = null
    internal var onStarted: Subscription? = null
    /**
     * Set to true in onLoaded once the page has finished loading.
     */
    internal var isReady = false
    /**
     * The thread data last sent to the page through onQuickAgentThreadData.
     */
    internal var currentQuickAgentData: QuickAgentData? = null

    /**
     * The thread the page is told of once it has loaded.
     */
    var pendingQuickAgentData: QuickAgentData? = null

    /**
     * The initializer assigns the backing field directly, so no script runs at construction. Every
     * later assignment, even of the same value, calls window.changeLanguage on the page.
     */
    internal var language: String = appStateManager.locale.value
        set(value) {
            field = value
            runScript("window.changeLanguage('${value.escape(false)}')")
        }

    init {
        // Each frame gets this component as window.OMNative, so the page's scripts can reach the
        // JsAccessible methods; loading then proceeds.
        browser.set(InjectJsCallback::class.java, InjectJsCallback { params ->
            params.frame().executeJavaScript<JsObject>("window")?.putProperty("OMNative", this)
            InjectJsCallback.Response.proceed()
        })
        // The browser's own menu is closed at once, and the selection action runs in the component
        // scope instead.
        val callbacks = browser.registerDefaultCallbacks(ShowContextMenuCallback { params, action ->
            coroutineScope.launch { SelectionContextMenuAction(this@AiAgentWebViewComponent, params).perform() }
            action.close()
        })
        // Unregisters the default callbacks when the browser closes.
        val closed = browser.on(BrowserClosed::class.java) { callbacks.unregister() }
        // Fires on every finished load, including reloads and dev-tool URLs, so onLoaded can run
        // more than once.
        val loaded = browser.navigation().on(LoadFinished::class.java) {
            coroutineScope.launch { AiAgentWebViewComponentOnLoadFinished(this@AiAgentWebViewComponent).run() }
        }
        lifecycle.subscribe(DoOnDestroyCallbacks(callbacks, closed, loaded, this))
        // A dev tool, when given, supplies the URL in place of the product agent.
        browser.navigation().loadUrl((devTool ?: ProductAgent).buildUrl(query))

        // Each collector gets this component and runs until the scope is cancelled on destroy.
        coroutineScope.launch { appStateManager.locale.collect(LanguageCollector(this@AiAgentWebViewComponent)) }
        coroutineScope.launch { appStateManager.dateFormat.collect(DateFormatCollector(this@AiAgentWebViewComponent)) }
        coroutineScope.launch { appStateManager.timeFormat.collect(TimeFormatCollector(this@AiAgentWebViewComponent)) }
    }

    internal suspend fun onLoaded() {
        // isReady is set before the language is pushed. Reassigning the language runs
        // changeLanguage even if the locale is unchanged, so a freshly loaded page always receives
        // it before onLoadFinished runs.
        isReady = true
        language = appStateManager.locale.value
        onLoadFinished()
    }

    /**
     * Tells the page the thread its drafts answer.
     */
    fun onQuickAgentThreadData(data: QuickAgentData) {
        currentQuickAgentData = data
        // The JSON is placed inside a JavaScript template literal, so it passes through escape
        // first.
        runScript("window.setQuickAgentThreadData(`${data.toJson().escape(true)}`)")
    }

    /**
     * The page then asks for its config again.
     */
    fun onNotifyConfigChange() = runScript("window.onConfigChanged()")

    fun onActivated() = runScript("window.onActivated()")

    fun askQuestion(queryStr: String) = runScript("window.askQuestion(`${queryStr.escape(true)}`)")

    /**
     * fromWeb is true when the page itself asked to close the email view.
     */
    fun notifyEmailViewClosed(fromWeb: Boolean) = runScript("window.onEmailViewClosed($fromWeb)")

    /**
     * A reload triggers LoadFinished again, which runs onLoaded again.
     */
    fun reload() = browser.navigation().reload()

    /**
     * Loads the page from a test server instead.
     */
    fun showDevTools(url: String) {
        onRedirected?.unsubscribe()
        onStarted?.unsubscribe()
        onRedirected = null
        onStarted = null
        browser.navigation().loadUrl(url)
    }

    private fun runScript(script: String) {
        // mainFrame is an Optional; when it is empty, the script is dropped without error.
        if (!browser.isClosed) browser.mainFrame().getOrNull()?.executeJavaScript<Unit>(script)
    }

    /**
     * Null or blank input gives an empty list. Input that is not a JSON string array makes
     * decodeFromString throw.
     */
    private fun emails(json: String?): List<String> =
        if (json.isNullOrBlank()) emptyList() else jsonWithOption.decodeFromString<List<String>>(json)

    @JsAccessible
    fun getConfig(callback: JsFunction?) {
        // Runs on the IO dispatcher; the helper answers through the page's callback.
        coroutineScope.launch(Dispatchers.IO) { AiAgentWebViewComponentGetConfig(callback, this@AiAgentWebViewComponent).run() }
    }

    @JsAccessible
    fun refreshToken(callback: JsFunction?) {
        coroutineScope.launch(Dispatchers.IO) { AiAgentWebViewComponentRefreshToken(callback, this@AiAgentWebViewComponent).run() }
    }

    @JsAccessible
    fun reportAnalytics(eventName: String, json: String) = AiAgentWebViewComponentReportAnalytics(eventName, json).run()

    @JsAccessible
    fun showContact(name: String?, emailAddress: String) {
        coroutineScope.launch { AiAgentWebViewComponentShowContact(this@AiAgentWebViewComponent, name, emailAddress).run() }
    }

    /**
     * Opens the email of an answer's link in the thread view; aclEmails is a JSON array.
     */
    @JsAccessible
    fun showEmail(messageId: String?, aclEmails: String?) {
        // The JSON array is decoded inside the launched coroutine, then passed to the list-taking
        // showEmail.
        coroutineScope.launch { showEmail(messageId, emails(aclEmails)) }
    }

    /**
     * Opens the email in a mail viewer window; aclEmails is a JSON array.
     */
    @JsAccessible
    fun openEmailWindow(messageId: String?, aclEmails: String?) {
        coroutineScope.launch { AiAgentWebViewComponentOpenEmailWindow(messageId, this@AiAgentWebViewComponent, emails(aclEmails)).run() }
    }

    @JsAccessible
    fun closeEmailView() {
        // Closing is left to the callback the owner supplied.
        coroutineScope.launch { onCloseEmailView() }
    }

    /**
     * Answers with the person's avatar colour, and their photo when the organization has one.
     */
    @JsAccessible
    fun loadAvatar(name: String, emailAddress: String, callback: JsFunction?) {
        coroutineScope.launch(Dispatchers.IO) {
            // When no organization member matches, photo is null and the image request is built
            // with no data.
            val photo = organizationRepository.findMember(emailAddress)?.photo
            val request = ImageRequest.Builder(PlatformContext.INSTANCE).data(photo).build()
            AvatarLoadAction(imageLoader, request, Person(name, emailAddress), this@AiAgentWebViewComponent, callback).perform()
        }
    }

    @JsAccessible
    fun editDraft(json: String) {
        // The raw draft JSON is passed on unparsed to EditDraftAction.
        coroutineScope.launch { EditDraftAction(json, this@AiAgentWebViewComponent).perform() }
    }
}
