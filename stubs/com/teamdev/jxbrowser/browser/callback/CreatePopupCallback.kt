// Stand-in for JxBrowser's CreatePopupCallback: the page asks to open a popup at a URL.
package com.teamdev.jxbrowser.browser.callback

fun interface CreatePopupCallback : BrowserCallback {
    fun on(params: Params): Response

    class Params(private val targetUrl: String) {
        fun targetUrl(): String = targetUrl
    }

    /**
     * Only suppress here. JxBrowser also offers create().
     */
    enum class Response {
        SUPPRESS;

        companion object {
            fun suppress(): Response = SUPPRESS
        }
    }
}
