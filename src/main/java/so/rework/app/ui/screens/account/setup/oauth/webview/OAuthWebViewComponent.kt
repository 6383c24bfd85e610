package so.rework.app.ui.screens.account.setup.oauth.webview

import com.teamdev.jxbrowser.browser.Browser
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.screens.base.component.WebActionComponent

/**
 * The sign-in page of a mail server, with the context menu of its web view.
 */
interface OAuthWebViewComponent : WebActionComponent {
    /**
     * The host loads this URL into browser once, at start.
     */
    val url: String

    /** Null when the engine made no browser. */
    val browser: Browser?

    val selectionWebItem: StateFlow<WebContextParam?>
}
