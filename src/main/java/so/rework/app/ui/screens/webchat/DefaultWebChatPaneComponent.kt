/*
 * Hosts the chat pane as a web page in a browser created for this component. The page is loaded
 * once at construction, and the browser is closed when the component's lifecycle is destroyed.
 */
package so.rework.app.ui.screens.webchat

import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.ninefolders.hd3.domain.model.AppPane
import so.rework.app.ui.screens.base.DefaultAppPaneComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.windows.AppRouter

/**
 * The chat pane as a web page (the useWebChat preference): the page is the officemail.webChatUrl
 * setting.
 */
class DefaultWebChatPaneComponent(
    componentContext: ComponentContext,
    appRouter: AppRouter,
    paneType: AppPane,
    toastComponent: ToastComponent,
    webViewEngine: WebViewEngine,
) : DefaultAppPaneComponent(componentContext, appRouter, paneType, toastComponent) {
    /**
     * Public so the main window can render it.
     */
    val browser = webViewEngine.newBrowser()

    init {
        // The address comes from a JVM system property; when that property is unset, a blank page
        // loads.
        browser.navigation().loadUrl(System.getProperty("officemail.webChatUrl", "about:blank"))
        lifecycle.doOnDestroy { webViewEngine.closeBrowser(browser) }
    }
}
