package so.rework.app.ui.screens.mail.detail.threads.setup

import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.navigation.event.LoadFinished
import kotlinx.coroutines.CoroutineScope
import so.rework.app.ui.screens.mail.detail.threads.ThreadViewWebComponent

/**
 * What a thread view's page tells its screen.
 */
interface ThreadViewCallback {
    val scope: CoroutineScope

    suspend fun onTrackBodyScroll(scrollTop: Int, delta: Int, scrollHeight: Int)

    suspend fun onPressMouse()

    fun onLoadFinished()
}

/**
 * Connects a thread view's browser to the callback of its screen.
 */
interface ThreadViewSetup {
    fun setupWebView(callback: ThreadViewCallback, component: ThreadViewWebComponent)
}

/**
 * Reports each page the thread view's browser finishes loading, until the view is destroyed.
 */
class DefaultThreadViewSetup(private val browser: Browser) : ThreadViewSetup {
    override fun setupWebView(callback: ThreadViewCallback, component: ThreadViewWebComponent) {
        // This fires for every page that finishes loading, not just the first.
        val subscription = browser.navigation().on(LoadFinished::class.java) { callback.onLoadFinished() }
        // The listener is tied to the component's lifecycle rather than the browser's, so it stops
        // when the view is destroyed even if the browser lives on.
        component.lifecycle.doOnDestroy { subscription.unsubscribe() }
    }
}
