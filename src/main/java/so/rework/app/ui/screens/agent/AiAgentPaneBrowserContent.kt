/*
 * Embeds the wrapped browser's Swing view in Compose as a full-size panel with a white background.
 * The panel carries the given FocusRequester, so a call to requestFocus on that requester can
 * focus the browser.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color

import so.rework.app.ui.components.BrowserViewWrapper

class AiAgentPaneBrowserContent(
    private val focusRequester: FocusRequester,
    private val browserView: BrowserViewWrapper
) {
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        val modifier = Modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
        // SwingPanel calls factory when it creates the component, so browserView.view() supplies
        // the embedded Swing component.
        SwingPanel(
            background = Color.White,
            factory = {
                browserView.view()
            },
            modifier = modifier
        )
    }
}
