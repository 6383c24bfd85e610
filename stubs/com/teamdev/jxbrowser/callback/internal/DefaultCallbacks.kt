// Stand-in for JxBrowser's DefaultCallbacks: a handle on callbacks registered together.
package com.teamdev.jxbrowser.callback.internal

/** [unregister] runs [onUnregister], which removes the callbacks; calling it again does no harm. */
class DefaultCallbacks(private val onUnregister: () -> Unit) {
    fun unregister() = onUnregister()
}
