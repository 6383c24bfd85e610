/*
 * On lifecycle destroy, unregisters the JxBrowser default callbacks and cancels the held
 * browser-closed and load-finished subscriptions.
 */
package so.rework.app.ui.screens.agent

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.teamdev.jxbrowser.callback.internal.DefaultCallbacks
import com.teamdev.jxbrowser.event.Subscription

class DoOnDestroyCallbacks(
    private val defaultCallbacks: DefaultCallbacks,
    private val onBrowserClosed: Subscription,
    private val onLoadFinished: Subscription,
    private val component: AiAgentWebViewComponent
) : Lifecycle.Callbacks {
    override fun onDestroy() {
        defaultCallbacks.unregister()
        onBrowserClosed.unsubscribe()
        onLoadFinished.unsubscribe()
        // The component's redirect and start subscriptions may be null, so each is cancelled only
        // when set.
        component.onRedirected?.unsubscribe()
        component.onStarted?.unsubscribe()
    }
}
