/*
 * Builds the browser pane's context menu from the current web item and runs whichever action the
 * user picks. BrowserDetailContextMenuItems builds the items and gets onContextMenuAction as their
 * callback. Web item actions go to the agent component on an IO coroutine, while copy, paste and
 * cut act directly on the browser's main frame or the system clipboard.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.jvm.optionals.getOrNull

import so.rework.app.data.text.HtmlStringSelection
import so.rework.app.ui.components.BrowserViewWrapper
import so.rework.app.ui.components.contextmenu.BrowserDetailContextMenuItems
import so.rework.app.ui.components.contextmenu.OxContextMenuElement
import so.rework.app.ui.model.WebContextAction
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.model.threads.escape

class AiAgentPaneContextMenu(
    private val browserView: BrowserViewWrapper,
    private val webItem: State<WebContextParam>,
    private val coroutineScope: CoroutineScope,
    private val component: AiAgentPaneComponent
) {
    @Composable
    operator fun invoke(): List<OxContextMenuElement> {
        val browser = browserView.browser
        val param = webItem.value

        return BrowserDetailContextMenuItems(browser, param, ::onContextMenuAction)
    }

    private fun onContextMenuAction(action: WebContextAction, param: WebContextParam) {
        // With a Swing panel, mouse events are switched back on before any action runs.
        if (browserView.useSwingPanel) {
            browserView.enableMouseEvents(true)
        }
        
        when (action) {
            WebContextAction.Open,
            WebContextAction.ClipboardCopy,
            WebContextAction.ExternalCopy,
            WebContextAction.Save,
            WebContextAction.OpenLink,
            WebContextAction.CopyLink,
            WebContextAction.SendMail -> {
                // These actions run in component.onActionWebItem on Dispatchers.IO, and the
                // callback returns without waiting for them.
                coroutineScope.launch(Dispatchers.IO) {
                    component.onActionWebItem(action, param)
                }
            }
            WebContextAction.Copy -> {
                val text = browserView.browser.mainFrame()?.getOrNull()?.selectionAsText()
                val html = browserView.browser.mainFrame()?.getOrNull()?.selectionAsHtml()
                // A missing frame or selection becomes an empty string, so the clipboard still
                // gets an HtmlStringSelection built from the plain text and the HTML.
                val stringSelection = HtmlStringSelection(text ?: "", html ?: "")
                val clipboard = Toolkit.getDefaultToolkit().systemClipboard
                clipboard.setContents(stringSelection, null)
            }
            WebContextAction.Paste -> {
                val clipboard = Toolkit.getDefaultToolkit().systemClipboard
                // Pastes plain text only; a clipboard that holds none pastes nothing.
                if (!clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) return
                val text = clipboard.getData(DataFlavor.stringFlavor) as String
                // The text goes through escape(true) before it sits inside a backtick template
                // literal, then execCommand insertText puts it at the caret; with no main frame
                // nothing happens.
                browserView.browser.mainFrame().getOrNull()
                    ?.executeJavaScript(
                        "document.execCommand(\"insertText\", false, `${text.escape(true)}`);"
                    )
            }
            // Cut is left to the page's own execCommand, which updates both the page and the
            // clipboard.
            WebContextAction.Cut -> {
                browserView.browser.mainFrame().getOrNull()
                    ?.executeJavaScript("document.execCommand('cut');")
            }
        }
    }
}
