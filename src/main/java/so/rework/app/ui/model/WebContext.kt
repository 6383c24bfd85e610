package so.rework.app.ui.model

import com.teamdev.jxbrowser.media.MediaType

/**
 * What a web view's context menu was opened on.
 */
data class WebContextParam(
    val linkUrl: String,
    val linkText: String,
    val srcUrl: String,
    val mediaType: MediaType,
    val selectionText: String,
    val contentType: String? = null,
)

/**
 * BrowserDetailContextMenuItems never offers ClipboardCopy, ExternalCopy or SendMail.
 */
enum class WebContextAction {
    Open,
    ClipboardCopy,
    ExternalCopy,
    Save,
    OpenLink,
    CopyLink,
    SendMail,
    Copy,
    Paste,
    Cut,
}
