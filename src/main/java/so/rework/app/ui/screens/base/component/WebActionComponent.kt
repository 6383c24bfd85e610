/*
 * Captures what a web view's context menu was opened on and carries out the chosen action.
 * onContextMenu copies the link, media and selection details into contextMenuItem for the view to
 * draw a menu from. onActionWebItem clears that item first, then opens, copies or composes. Link
 * actions target the link URL, or the media source when the link URL is empty.
 */
package so.rework.app.ui.screens.base.component

import com.ninefolders.hd3.domain.model.ScreenType
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.WebContextAction
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.windows.AppRouter

/**
 * The context menu of a web view: what it was opened on, and its actions.
 */
interface WebActionComponent {
    val contextMenuItem: StateFlow<WebContextParam?>

    suspend fun onContextMenu(params: ShowContextMenuCallback.Params)

    suspend fun onActionWebItem(action: WebContextAction, webItem: WebContextParam)
}

class DefaultWebActionComponent(
    private val appRouter: AppRouter,
    private val screenType: ScreenType,
    private val loginId: Long,
) : WebActionComponent {
    private val _contextMenuItem = MutableStateFlow<WebContextParam?>(null)
    override val contextMenuItem: StateFlow<WebContextParam?> = _contextMenuItem

    override suspend fun onContextMenu(params: ShowContextMenuCallback.Params) {
        // Takes a snapshot of the browser's params, so the menu can be drawn after the callback
        // returns.
        _contextMenuItem.value = WebContextParam(
            linkUrl = params.linkUrl(),
            linkText = params.linkText(),
            srcUrl = params.srcUrl(),
            mediaType = params.mediaType(),
            selectionText = params.selectedText(),
        )
    }

    /**
     * Links and media open in the system browser, or have their address copied; a mailto link
     * starts a message in the given account.
     */
    override suspend fun onActionWebItem(action: WebContextAction, webItem: WebContextParam) {
        // The item is cleared before acting, so the menu closes even if the action fails.
        _contextMenuItem.value = null
        // Example: an image with no link has an empty link URL, so its source URL is opened or
        // copied.
        val target = webItem.linkUrl.ifEmpty { webItem.srcUrl }
        when (action) {
            // Save, like Open, hands the target to the shell manager.
            WebContextAction.Open, WebContextAction.OpenLink, WebContextAction.Save ->
                ServiceLocator.shellManager.open(target)
            WebContextAction.CopyLink, WebContextAction.ClipboardCopy, WebContextAction.ExternalCopy ->
                copy(target)
            // Copy and Cut both only copy the selected text; nothing is removed from the page.
            WebContextAction.Copy, WebContextAction.Cut -> copy(webItem.selectionText)
            // With a positive login id, compose opens for that account with only the id passed;
            // otherwise the link goes to the shell manager.
            WebContextAction.SendMail -> if (loginId > 0) appRouter.showCompose(loginId) else ServiceLocator.shellManager.open(target)
            // Paste does nothing here.
            WebContextAction.Paste -> Unit
        }
    }

    private fun copy(text: String) {
        // A clipboard failure is printed to standard error and not rethrown.
        runCatching { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null) }
            .onFailure { System.err.println("clipboard: ${it.message}") }
    }
}
