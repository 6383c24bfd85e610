// Stand-in for JxBrowser's InjectJsCallback: run when a page loads, before its own scripts.
package com.teamdev.jxbrowser.browser.callback

import com.teamdev.jxbrowser.frame.Frame

fun interface InjectJsCallback : BrowserCallback {
    fun on(params: Params): Response

    class Params(private val frame: Frame) {
        fun frame(): Frame = frame
    }

    enum class Response {
        PROCEED;

        companion object {
            fun proceed(): Response = PROCEED
        }
    }
}
