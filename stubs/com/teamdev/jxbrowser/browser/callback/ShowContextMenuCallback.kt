// Stand-in for JxBrowser's ShowContextMenuCallback: the user asks for a context menu in the page.
package com.teamdev.jxbrowser.browser.callback

import com.teamdev.jxbrowser.media.MediaType

fun interface ShowContextMenuCallback : BrowserCallback {
    fun on(params: Params, tell: Action)

    /** What is under the pointer; [contentType] is the MIME type of that content, empty if none. */
    class Params(
        private val linkUrl: String = "",
        private val linkText: String = "",
        private val srcUrl: String = "",
        private val mediaType: MediaType = MediaType.NONE,
        private val selectedText: String = "",
        private val contentType: String = "",
    ) {
        fun linkUrl(): String = linkUrl
        fun linkText(): String = linkText
        fun srcUrl(): String = srcUrl
        fun mediaType(): MediaType = mediaType
        fun selectedText(): String = selectedText
        fun contentType(): String = contentType
    }

    /** [closed] is true once the native menu was closed. */
    class Action {
        @Volatile var closed: Boolean = false
            private set

        fun close() {
            closed = true
        }
    }
}
