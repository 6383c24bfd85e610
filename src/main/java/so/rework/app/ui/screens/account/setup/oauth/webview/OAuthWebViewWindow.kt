package so.rework.app.ui.screens.account.setup.oauth.webview

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.awt.ComposeWindow
import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.ninefolders.hd3.domain.model.AppWindowClass
import java.awt.EventQueue
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.WindowConstants
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import so.rework.app.ui.components.BrowserContent
import so.rework.app.ui.model.WebContextAction
import so.rework.app.ui.windows.AppRouter
import so.rework.app.ui.windows.OAuthWebViewWindowArg

/**
 * The sign-in window's component on its own lifecycle: the browser loads the argument's URL, and
 * the lifecycle is destroyed and [onClose] called once the component calls setOpen(false) or the
 * window is closed.
 */
class OAuthWebViewWindowHost(
    appRouter: AppRouter,
    engine: WebViewEngine,
    argument: OAuthWebViewWindowArg,
    private val onClose: () -> Unit = {},
) {
    private val lifecycle = LifecycleRegistry()
    val component = DefaultOAuthWebViewComponent(
        DefaultComponentContext(lifecycle), appRouter, engine, argument, AppWindowClass.OAuth
    )

    init {
        lifecycle.resume()
        component.browser?.navigation()?.loadUrl(component.url)
        component.coroutineScope.launch {
            component.isOpen.first { !it }
            close()
        }
    }

    fun close() {
        if (lifecycle.state == Lifecycle.State.DESTROYED) return
        lifecycle.destroy()
        onClose()
    }
}

/** Opens the sign-in window for [argument]; called by the router's showOAuth. */
fun openOAuthWindow(appRouter: AppRouter, engine: WebViewEngine, argument: OAuthWebViewWindowArg) {
    EventQueue.invokeLater {
        val window = ComposeWindow()
        val host = OAuthWebViewWindowHost(appRouter, engine, argument, onClose = window::dispose)
        window.title = "Sign in"
        window.setSize(560, 720)
        window.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        window.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent) = host.close()
        })
        window.setContent { OAuthWebView(host.component) }
        window.setLocationRelativeTo(null)
        window.isVisible = true
    }
}

/** The sign-in page, and the context menu of what it was opened on. */
@Composable
fun OAuthWebView(component: OAuthWebViewComponent) {
    val menuItem by component.contextMenuItem.collectAsState()
    val scope = rememberCoroutineScope()
    Box {
        component.browser?.let { BrowserContent(it) }
        menuItem?.let { item ->
            var expanded by remember(item) { mutableStateOf(true) }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                listOf(WebContextAction.OpenLink, WebContextAction.CopyLink, WebContextAction.Copy).forEach { action ->
                    DropdownMenuItem(
                        text = { Text(action.name) },
                        onClick = { scope.launch { component.onActionWebItem(action, item) } },
                    )
                }
            }
        }
    }
}
