// Stand-in for JxBrowser's Subscription: the handle of an event observer.
package com.teamdev.jxbrowser.event

fun interface Subscription {
    fun unsubscribe()
}
