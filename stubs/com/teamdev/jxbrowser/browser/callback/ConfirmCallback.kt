// Stand-in for JxBrowser's ConfirmCallback: the page's `confirm(message)` dialog.
package com.teamdev.jxbrowser.browser.callback

fun interface ConfirmCallback : BrowserCallback {
    fun on(params: Params, tell: Action)

    class Params(private val message: String) {
        fun message(): String = message
    }

    /** The answer to the page: [answer] is true after [ok], false after [cancel], null before either. */
    class Action {
        @Volatile var answer: Boolean? = null
            private set

        fun ok() {
            answer = true
        }

        fun cancel() {
            answer = false
        }
    }
}
