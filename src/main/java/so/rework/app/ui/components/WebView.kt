/*
 * Embeds a browser's page in Compose through a Swing panel.
 */
package so.rework.app.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.view.swing.BrowserView

/**
 * Shows a browser's page.
 */
@Composable
fun BrowserContent(browser: Browser, modifier: Modifier = Modifier.fillMaxSize()) {
    // The factory runs when the panel is created and makes a new Swing view for the browser.
    SwingPanel(factory = { BrowserView.newInstance(browser) }, modifier = modifier)
}
