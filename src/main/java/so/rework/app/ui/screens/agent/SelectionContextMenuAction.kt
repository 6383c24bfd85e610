/*
 * Copies link URL and text, source URL, media type, selected text and content type from a
 * JxBrowser context menu request into a WebContextParam. It hands that object to the owner's
 * `onSelectionWebItem` handler. No value is checked or filtered, so empty or missing fields pass
 * through unchanged.
 */
package so.rework.app.ui.screens.agent

import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import com.teamdev.jxbrowser.media.MediaType
import so.rework.app.ui.model.WebContextParam

internal class SelectionContextMenuAction(
    private val owner: AiAgentWebViewComponent,
    private val params: ShowContextMenuCallback.Params
) {
    suspend fun perform() {
        owner.onSelectionWebItem.invoke(
            WebContextParam(
                linkUrl = params.linkUrl(),
                linkText = params.linkText(),
                srcUrl = params.srcUrl(),
                mediaType = params.mediaType(),
                selectionText = params.selectedText(),
                contentType = params.contentType()
            )
        )
    }
}
