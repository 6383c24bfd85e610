// Stand-in for JxBrowser's OpenExternalAppCallback: the page asks to open a URL in another app.
package com.teamdev.jxbrowser.browser.callback

fun interface OpenExternalAppCallback : BrowserCallback {
    fun on(params: Params, action: Action)

    class Params(private val url: String) {
        fun url(): String = url
    }

    /** [cancelled] is true once the app refused to open it. */
    class Action {
        @Volatile var cancelled: Boolean = false
            private set

        /**
         * Only cancel here. JxBrowser's Action also has launch().
         */
        fun cancel() {
            cancelled = true
        }
    }
}
