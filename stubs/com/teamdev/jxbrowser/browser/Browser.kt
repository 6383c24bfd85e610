// Stand-in for JxBrowser's Browser: no page engine; it records what the app loads and the scripts it
// sends, keeps the callbacks set on it for a test to fire, and tells its subscribers about loads and close.
package com.teamdev.jxbrowser.browser

import com.teamdev.jxbrowser.browser.callback.BrowserCallback
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback
import com.teamdev.jxbrowser.browser.event.BrowserClosed
import com.teamdev.jxbrowser.callback.Advisable
import com.teamdev.jxbrowser.event.Subscription
import com.teamdev.jxbrowser.frame.Frame
import com.teamdev.jxbrowser.js.JsObject
import com.teamdev.jxbrowser.navigation.Navigation
import com.teamdev.jxbrowser.navigation.event.LoadFinished
import com.teamdev.jxbrowser.search.TextFinder
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Loads run in order on the browser's own thread, [loadDelayMillis] after they are asked for (as a
 * page takes time to load), so callbacks and subscriptions made right after `loadUrl` are in place
 * when the page loads. A test calls [awaitLoads] to run them at once. [cookies] is the profile's
 * cookie store, shared by the browsers of one profile.
 */
class Browser(
    val cookies: MutableMap<String, String> = ConcurrentHashMap(),
    private val loadDelayMillis: Long = 300,
) : Advisable {
    private val callbacks = ConcurrentHashMap<Class<*>, BrowserCallback>()
    private val observers = ConcurrentHashMap<Class<*>, CopyOnWriteArrayList<(Any) -> Unit>>()
    private val loader = Executors.newSingleThreadScheduledExecutor { Thread(it, "browser-loader").apply { isDaemon = true } }
    private val pending = ConcurrentLinkedQueue<() -> Unit>()
    private val navigation = Navigation(this)
    private val settings = BrowserSettings()
    private val frame = Frame(this)
    private val textFinder = TextFinder(this)
    private val history = mutableListOf<String>()
    private var historyIndex = -1

    /** The URL of the page shown, empty before the first load. */
    @Volatile var url: String = ""
        private set

    /** Every URL loaded, in order (a navigation stopped at its start is not loaded). */
    val loadedUrls: MutableList<String> = CopyOnWriteArrayList()

    /** Every script the app ran in the page, other than `window`, in order. */
    val executedScripts: MutableList<String> = CopyOnWriteArrayList()

    /** Text of the page besides its URL, for the text finder; a test sets it. */
    @Volatile var pageText: String = ""

    /** The text selected in the page, as `Frame.selectionAsText` gives it; a test sets it. */
    @Volatile var selectedText: String = ""

    /** The page's `window` object; a new one for each page loaded. */
    @Volatile var window: JsObject = JsObject()
        private set

    @Volatile var isClosed: Boolean = false
        private set

    fun navigation(): Navigation = navigation

    fun settings(): BrowserSettings = settings

    fun mainFrame(): Optional<Frame> = if (isClosed) Optional.empty() else Optional.of(frame)

    fun textFinder(): TextFinder = textFinder

    override fun <C : BrowserCallback> set(callbackClass: Class<C>, callback: C) {
        callbacks[callbackClass] = callback
    }

    override fun <C : BrowserCallback> callback(callbackClass: Class<C>): C? =
        callbacks[callbackClass]?.let { callbackClass.cast(it) }

    override fun remove(callbackClass: Class<out BrowserCallback>, callback: BrowserCallback?) {
        if (callback == null) callbacks.remove(callbackClass) else callbacks.remove(callbackClass, callback)
    }

    fun <E : Any> on(eventClass: Class<E>, observer: (E) -> Unit): Subscription {
        val list = observers.computeIfAbsent(eventClass) { CopyOnWriteArrayList() }
        val entry: (Any) -> Unit = { observer(eventClass.cast(it)) }
        list.add(entry)
        return Subscription { list.remove(entry) }
    }

    /** Hands [event] to the observers of its class; a test may fire any event this way. */
    fun fire(event: Any) {
        observers[event.javaClass]?.forEach { it(event) }
    }

    /** Runs the loads asked for so far without waiting for their delay. Not to be called from an observer. */
    fun awaitLoads() {
        runCatching { loader.submit(Runnable(::runPending)).get() }
    }

    /** Runs [task] on the browser's thread after the loads asked for before it. */
    internal fun enqueue(task: () -> Unit) {
        pending.add(task)
        runCatching { loader.schedule(Runnable(::runPending), loadDelayMillis, TimeUnit.MILLISECONDS) }
    }

    private fun runPending() {
        while (!isClosed) runCatching(pending.poll() ?: return).onFailure { it.printStackTrace() }
    }

    /**
     * Shows [url]: a new window, the InjectJsCallback, then LoadFinished. [historyMove] is null for a
     * new history entry, else the move in history. Runs on the browser's thread.
     */
    internal fun load(url: String, historyMove: Int?) {
        synchronized(history) {
            if (historyMove == null) {
                while (history.size > historyIndex + 1) history.removeAt(history.size - 1)
                history.add(url)
                historyIndex = history.size - 1
            } else {
                historyIndex += historyMove
            }
        }
        this.url = url
        loadedUrls.add(url)
        window = JsObject()
        // Called only for the main frame here. JxBrowser calls it for each frame that loads.
        callback(InjectJsCallback::class.java)?.on(InjectJsCallback.Params(frame))
        fire(LoadFinished(navigation))
    }

    internal fun historyUrl(move: Int): String? = synchronized(history) { history.getOrNull(historyIndex + move) }

    fun close() {
        if (isClosed) return
        isClosed = true
        loader.shutdown()
        fire(BrowserClosed(this))
    }
}
