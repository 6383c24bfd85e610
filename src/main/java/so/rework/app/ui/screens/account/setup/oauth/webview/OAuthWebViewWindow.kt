/*
 * Opens the OAuth sign-in page in its own Swing window. The host owns a lifecycle registry for the
 * component: it resumes it, loads the URL, and waits for isOpen to turn false. A close from either
 * the component or the window destroys the lifecycle once and then disposes the window. The
 * composable shows a bar of link and copy actions above the embedded browser while a context menu
 * target is set.
 */
package so.rework.app.ui.screens.account.setup.oauth.webview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposePanel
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
import javax.swing.JFrame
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
    // Owned here rather than by a parent, so only this host resumes and destroys it.
    private val lifecycle = LifecycleRegistry()
    val component = DefaultOAuthWebViewComponent(
        DefaultComponentContext(lifecycle), appRouter, engine, argument, AppWindowClass.OAuth
    )

    init {
        // Resumed first, so the component is active while the page loads.
        lifecycle.resume()
        // Without a browser nothing loads, and the window shows no page.
        component.browser?.navigation()?.loadUrl(component.url)
        component.coroutineScope.launch {
            // Only the first false from isOpen matters; later values are not watched.
            component.isOpen.first { !it }
            close()
        }
    }

    fun close() {
        // Keeps close to one run. Disposing the window fires windowClosed, which calls close
        // again, and that second call returns here.
        if (lifecycle.state == Lifecycle.State.DESTROYED) return
        lifecycle.destroy()
        onClose()
    }
}

/** Opens the sign-in window for [argument]; called by the router's showOAuth. */
fun openOAuthWindow(appRouter: AppRouter, engine: WebViewEngine, argument: OAuthWebViewWindowArg) {
    // Swing work runs on the event dispatch thread.
    EventQueue.invokeLater {
        val window = JFrame("Sign in")
        // Disposing the window is the host's close action, so a close from the component also
        // removes the window.
        val host = OAuthWebViewWindowHost(appRouter, engine, argument, onClose = window::dispose)
        window.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        window.addWindowListener(object : WindowAdapter() {
            // When the user closes the window, the host destroys the component's lifecycle.
            override fun windowClosed(e: WindowEvent) = host.close()
        })
        window.contentPane.add(ComposePanel().apply { setContent { OAuthWebView(host.component) } })
        window.setSize(560, 720)
        // A null argument centers the window on the screen.
        window.setLocationRelativeTo(null)
        window.isVisible = true
    }
}

/** The sign-in page, and above it the context menu's actions on what it was opened on. */
@Composable
fun OAuthWebView(component: OAuthWebViewComponent) {
    // Null means there is no context menu target, so no action bar is shown.
    val menuItem by component.contextMenuItem.collectAsState()
    val scope = rememberCoroutineScope()
    Column {
        menuItem?.let { item ->
            var shown by remember(item) { mutableStateOf(true) }
            if (shown) Row(verticalAlignment = Alignment.CenterVertically) {
                // Shows the link URL, else the source URL, else the selected text, on one line.
                Text(item.linkUrl.ifEmpty { item.srcUrl }.ifEmpty { item.selectionText }, Modifier.weight(1f), maxLines = 1)
                // Each action is launched in the composition's coroutine scope.
                listOf(WebContextAction.OpenLink, WebContextAction.CopyLink, WebContextAction.Copy).forEach { action ->
                    TextButton(onClick = { scope.launch { component.onActionWebItem(action, item) } }) { Text(action.name) }
                }
                TextButton(onClick = { shown = false }) { Text("Close") }
            }
        }
        // The browser takes the remaining height below the bar.
        component.browser?.let { BrowserContent(it, Modifier.weight(1f).fillMaxWidth()) }
    }
}
