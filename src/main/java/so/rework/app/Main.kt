/*
 * Builds the desktop app and shows its windows. The store path is printed, and one web view engine
 * is shared by the router and the main pane host. The host is built, its lifecycle resumed and the
 * main window created on the Swing event thread before the Compose application starts. The Compose
 * main window forwards focus gains and View menu picks to the main window's component. Each entry
 * in the router's windows list is drawn as a plain text window.
 */
package so.rework.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.MenuBar
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.SwingUtilities
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.MenuAction
import so.rework.app.ui.model.globalfocus.FocusObserver
import so.rework.app.ui.screens.AppPaneView
import so.rework.app.ui.screens.DefaultAppMainPanePaneComponent
import so.rework.app.ui.windows.DesktopAppRouter
import so.rework.app.ui.windows.MainWindow

/**
 * Starts the program: the services, the web view engine, the router and the main pane host on a
 * lifecycle, then the main window and the windows the router opens.
 */
fun main() {
    // Dialogs and menus are drawn in windows of their own, so the web views' panels don't cover them.
    System.setProperty("compose.layers.type", "WINDOW")
    // This is the first touch of ServiceLocator, so every repository and manager is built here,
    // before any window exists.
    println("Local store: ${ServiceLocator.store.file}")
    val engine = WebViewEngine()
    val router = DesktopAppRouter(engine)
    val lifecycle = LifecycleRegistry()
    lateinit var mainWindow: MainWindow
    // invokeAndWait blocks until the block has run, so mainWindow is set before the application
    // block reads it; otherwise the lateinit read would throw.
    SwingUtilities.invokeAndWait {
        val host = DefaultAppMainPanePaneComponent(
            componentContext = DefaultComponentContext(lifecycle),
            webViewEngine = engine,
            appRouter = router,
            focusObserver = FocusObserver(),
            firstAppPane = AppPaneView.MailPane,
            onRequestWindowMinimumWidth = {},
            onPanelChanged = {},
        )
        // The host's lifecycle is moved to resumed before the main window is built around it.
        lifecycle.resume()
        mainWindow = MainWindow(host)
        // The router holds the same MainWindow the Compose window draws below.
        router.mainWindow = mainWindow
    }
    application {
        Window(onCloseRequest = ::exitApplication, title = "Mail", state = rememberWindowState(width = 1280.dp, height = 800.dp)) {
            // Keyed on the AWT window, so one focus listener is added per window and removed when
            // the effect leaves composition, which avoids duplicate onActivated calls.
            DisposableEffect(window) {
                val listener = object : WindowAdapter() {
                    override fun windowGainedFocus(e: WindowEvent) = mainWindow.component.onActivated()
                }
                window.addWindowFocusListener(listener)
                onDispose { window.removeWindowFocusListener(listener) }
            }
            MenuBar {
                Menu("View") {
                    // One menu item per MenuAction entry, labelled with the enum name.
                    MenuAction.entries.forEach { action -> Item(action.name, onClick = { mainWindow.component.onMenuAction(action) }) }
                    Item("Quick agent", onClick = { mainWindow.component.toggleViewMode() })
                }
            }
            MaterialTheme { mainWindow.Content() }
        }
        // Each routed entry gets its own window, and closing it removes that entry from
        // router.windows instead of exiting the application.
        router.windows.forEach { routed ->
            Window(onCloseRequest = { router.windows.remove(routed) }, title = routed.title) {
                MaterialTheme { Text(routed.text, Modifier.padding(16.dp)) }
            }
        }
    }
}
