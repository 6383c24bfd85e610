/*
 * Copies the browser's context-menu parameters into a WebContextParam and emits it on the
 * component's selection flow for its collectors.
 */
package so.rework.app.ui.screens.dashboard

import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import so.rework.app.ui.model.WebContextParam

internal class DashboardWebViewContextMenuAction(
    private val component: DashboardWebViewComponent,
    private val param: ShowContextMenuCallback.Params,
) {
    suspend fun send() {
        // The browser's selectedText is stored under the name selectionText, while the other
        // fields keep their names.
        val webParam = WebContextParam(
            linkUrl = param.linkUrl(),
            linkText = param.linkText(),
            srcUrl = param.srcUrl(),
            mediaType = param.mediaType(),
            selectionText = param.selectedText(),
        )
        component._selectionWebItem.emit(webParam)
    }
}
