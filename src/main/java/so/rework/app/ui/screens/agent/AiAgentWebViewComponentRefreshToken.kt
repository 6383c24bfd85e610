/*
 * Refreshes the current account's access token when the page asks and passes the resulting access
 * token string to a JavaScript callback invoked on the window object. With no account, or when the
 * refresh throws, the callback receives an empty string.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.LogTimber
import com.ninefolders.service.api.NFALRefreshTokenUpdater
import com.teamdev.jxbrowser.js.JsFunction
import com.teamdev.jxbrowser.js.JsObject
import kotlin.jvm.optionals.getOrNull
import so.rework.app.data.ServiceLocator

internal class AiAgentWebViewComponentRefreshToken(
    private val callback: JsFunction?,
    private val component: AiAgentWebViewComponent,
) {

    fun run() {
        if (callback == null) return

        val main = component.browser.mainFrame()?.getOrNull()
            ?.executeJavaScript<JsObject>("window")
        if (component.account == null) {
            callback.invoke(main, "")
            return
        }

        try {
            val tokenUpdater = NFALRefreshTokenUpdater(
                component.account!!,
                ServiceLocator.nfalManager,
                ServiceLocator,
                true,
            )
            // A null result from updateToken leaves the stored token as it was, so the callback
            // then gets the previous access token.
            tokenUpdater.updateToken()?.let {
                component.account?.hostAuthRecv?.setNfalToken(it)
            }
            // Read back from the account after the update, so it reflects whichever token is now
            // stored.
            val newToken = component.account?.hostAuthRecv?.nfalToken?.pAccessToken ?: ""
            callback.invoke(main, newToken)
        } catch (e: Exception) {
            LogTimber.wtf(e)
            callback.invoke(main, "")
        }
    }
}
