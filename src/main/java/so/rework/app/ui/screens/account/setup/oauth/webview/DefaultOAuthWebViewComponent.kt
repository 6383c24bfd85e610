/*
 * Hosts an OAuth sign-in page in an embedded browser and hands the resulting tokens back through
 * the window argument's callback. Construction clears the server type's auth cookies, builds the
 * browser, exposes the component to page scripts, and routes context menus and popups. The page
 * ends the flow by calling postMessage, which reports tokens or a cancel and then closes the
 * window. On destroy the callbacks are unregistered and the browser is closed, and web item
 * actions go to the delegated web action component.
 */
package so.rework.app.ui.screens.account.setup.oauth.webview

import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.AppWindowClass
import com.ninefolders.hd3.domain.model.ScreenType
import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import com.teamdev.jxbrowser.js.JsAccessible
import com.teamdev.jxbrowser.js.JsObject
import java.net.URLDecoder
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import so.rework.app.data.ServiceLocator
import so.rework.app.extension.registerDefaultCallbacks
import so.rework.app.system.OpenPathInSystemUseCase
import so.rework.app.system.OpenUrlInBrowserUseCase
import so.rework.app.ui.model.WebContextAction
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.screens.base.BaseAppWindowComponent
import so.rework.app.ui.screens.base.component.DefaultWebActionComponent
import so.rework.app.ui.screens.base.component.WebActionComponent
import so.rework.app.ui.windows.AppRouter
import so.rework.app.ui.windows.OAuthWebViewWindowArg

class DefaultOAuthWebViewComponent(
    componentContext: ComponentContext,
    private val appRouter: AppRouter,
    val engine: WebViewEngine,
    val argument: OAuthWebViewWindowArg,
    appWindowClass: AppWindowClass,
    private val webActionComponent: WebActionComponent = DefaultWebActionComponent(
        appRouter = appRouter,
        screenType = ScreenType(AppPane.DashboardPane),
        loginId = -1
    )
) : BaseAppWindowComponent(
    appRouter = appRouter,
    componentContext = componentContext,
    windowSizeClass = appWindowClass
), OAuthWebViewComponent, WebActionComponent by webActionComponent {
    /**
     * Built once per component from the shell manager; the popup callback below uses it to open
     * target URLs outside the embedded browser.
     */
    private val openUrlInBrowserUseCase: OpenUrlInBrowserUseCase = run {
        val use = OpenPathInSystemUseCase(ServiceLocator.shellManager)
        OpenUrlInBrowserUseCase(use)
    }

    private val _selectionWebItem = MutableStateFlow<WebContextParam?>(null)
    override val selectionWebItem: StateFlow<WebContextParam?> = _selectionWebItem.asStateFlow()

    override val url: String = argument.url

    /**
     * Assigned only at the end of init; stays null when the engine returns no auth browser.
     */
    override val browser: Browser?

    @JsAccessible
    @Suppress("UNUSED")
    fun postMessage(message: String?) {
        // A null message counts as a cancel: the callback gets null tokens, a null scope and an
        // expiry of zero.
        if (message != null) {
            val json = JSONObject(message)
            val params = json.optJSONObject("params")
            // org.json optString yields an empty string for a missing key, so tokens are null only
            // when the whole "params" object is absent.
            val accessToken = params?.optString("accessToken")
            val refreshToken = params?.optString("refreshToken")
            // The scope arrives URL-encoded; for example, "a%20b" is passed on as "a b".
            val allowedScope = params?.optString("allowedScope")?.let {
                URLDecoder.decode(it, "UTF-8")
            }

            // The expiry is a fixed 3600 and is not read from the message.
            argument.callback(accessToken, refreshToken, 3600L, allowedScope)
        } else {
            argument.callback(null, null, 0L, null)
        }

        // Closing is launched only after the callback has been called, on both the token path and
        // the cancel path.
        coroutineScope.launch {
            setOpen(false)
        }
    }

    init {
        // Cookies are cleared before the browser is created, so the page starts without earlier
        // auth cookies for this server type.
        engine.clearAuthCookie(argument.serverType)

        val newBrowser = engine.newAuthBrowser(argument.serverType)

        newBrowser?.run {
            settings().showScrollbars()
            // The component is the page's window.OMNative, so the sign-in page can call postMessage.
            set(InjectJsCallback::class.java, InjectJsCallback { params ->
                params.frame().executeJavaScript<JsObject>("window")?.putProperty("OMNative", this@DefaultOAuthWebViewComponent)
                // Proceed lets the page keep loading once OMNative is in place.
                InjectJsCallback.Response.proceed()
            })

            // The menu request goes to onContextMenu, and tell.close() dismisses the browser's own
            // context menu.
            this[ShowContextMenuCallback::class.java] = ShowContextMenuCallback { params, tell ->
                coroutineScope.launch {
                    onContextMenu(params)
                }
                tell.close()
            }
        }

        // The handle returned here is what lets the destroy hook unregister these callbacks.
        val callbacks = newBrowser?.registerDefaultCallbacks(
            CreatePopupCallback { params ->
                val url = params.targetUrl()

                // Popups are opened in the system browser instead
                openUrlInBrowserUseCase(url)

                // Suppressing the popup keeps it from opening inside the embedded browser.
                CreatePopupCallback.Response.suppress()
            }
        )

        // Release the callbacks and the browser on destroy
        lifecycle.doOnDestroy {
            callbacks?.unregister()
            engine.closeBrowser(newBrowser)
        }

        browser = newBrowser
    }

    override suspend fun onActionWebItem(action: WebContextAction, webItem: WebContextParam) {
        webActionComponent.onActionWebItem(action, webItem)
    }

}
