package so.rework.app.extension

import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.browser.callback.BrowserCallback
import com.teamdev.jxbrowser.callback.internal.DefaultCallbacks

/**
 * Sets each callback on the browser under its callback type, replacing one set before. The
 * returned handle removes them again, each only while it is still the one set for its type.
 */
fun Browser.registerDefaultCallbacks(callbacks: Array<out BrowserCallback>): DefaultCallbacks {
    // associateBy keeps the last callback of each type, so of two callbacks with one type only the
    // later is set and later removed.
    val registered = callbacks.associateBy { it.callbackType() }
    registered.forEach { (type, callback) -> set(type, callback) }
    return DefaultCallbacks {
        registered.forEach { (type, callback) -> remove(type, callback) }
    }
}

/**
 * The same as the array form, for one callback.
 */
fun Browser.registerDefaultCallbacks(callback: BrowserCallback): DefaultCallbacks =
    registerDefaultCallbacks(arrayOf(callback))

/** The callback interface the object implements, such as ConfirmCallback. */
@Suppress("UNCHECKED_CAST")
private fun BrowserCallback.callbackType(): Class<BrowserCallback> =
    generateSequence<Class<*>>(javaClass) { it.superclass }
        .flatMap { it.interfaces.asSequence() }
        .first { it != BrowserCallback::class.java && BrowserCallback::class.java.isAssignableFrom(it) }
        as Class<BrowserCallback>
