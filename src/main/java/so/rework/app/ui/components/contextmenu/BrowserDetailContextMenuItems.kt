package so.rework.app.ui.components.contextmenu

import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.media.MediaType
import so.rework.app.ui.model.WebContextAction
import so.rework.app.ui.model.WebContextParam

/**
 * One item of a context menu.
 */
class OxContextMenuElement(val label: String, val onClick: () -> Unit)

/**
 * The context menu of a web page: the link, image and selection actions for what it was opened
 * on, and paste.
 */
fun BrowserDetailContextMenuItems(
    browser: Browser,
    param: WebContextParam,
    onAction: (WebContextAction, WebContextParam) -> Unit,
): List<OxContextMenuElement> = buildList {
    /**
     * Menu order: link actions, image actions, selection actions, then Paste, which is always
     * there.
     */
    if (param.linkUrl.isNotEmpty()) addAll(listOf(WebContextAction.OpenLink, WebContextAction.CopyLink))
    if (param.mediaType == MediaType.IMAGE) addAll(listOf(WebContextAction.Open, WebContextAction.Save))
    if (param.selectionText.isNotEmpty()) addAll(listOf(WebContextAction.Copy, WebContextAction.Cut))
    add(WebContextAction.Paste)
}.map { action ->
    OxContextMenuElement(action.name.replace(Regex("(?<=.)(?=[A-Z])"), " ")) { onAction(action, param) }
}
