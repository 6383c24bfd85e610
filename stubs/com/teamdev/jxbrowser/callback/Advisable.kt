// Stand-in for JxBrowser's Advisable: something that callbacks are set on, one per callback type.
package com.teamdev.jxbrowser.callback

import com.teamdev.jxbrowser.browser.callback.BrowserCallback

interface Advisable {
    operator fun <C : BrowserCallback> set(callbackClass: Class<C>, callback: C)

    /** The callback set for [callbackClass], or null; a test takes it to fire it as the page would. */
    fun <C : BrowserCallback> callback(callbackClass: Class<C>): C?

    /** Removes the callback of [callbackClass], only if it is still [callback] when that is given. */
    fun remove(callbackClass: Class<out BrowserCallback>, callback: BrowserCallback? = null)
}
