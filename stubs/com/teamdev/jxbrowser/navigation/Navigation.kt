// Stand-in for JxBrowser's Navigation: loads go through the stand-in Browser, with a history.
package com.teamdev.jxbrowser.navigation

import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.event.Subscription
import com.teamdev.jxbrowser.navigation.event.NavigationStarted

/** A NavigationStarted observer that calls [stop] cancels that navigation before the page loads. */
class Navigation(private val browser: Browser) {
    @Volatile private var stopped = false

    fun loadUrl(url: String) = navigate(url, null)

    fun reload() {
        if (browser.url.isNotEmpty()) navigate(browser.url, 0)
    }

    fun canGoBack(): Boolean = browser.historyUrl(-1) != null

    fun goBack() {
        browser.historyUrl(-1)?.let { navigate(it, -1) }
    }

    fun stop() {
        stopped = true
    }

    fun <E : Any> on(eventClass: Class<E>, observer: (E) -> Unit): Subscription = browser.on(eventClass, observer)

    /** The navigation starts at once; the page loads later, on the browser's thread. */
    @Synchronized
    private fun navigate(url: String, historyMove: Int?) {
        stopped = false
        browser.fire(NavigationStarted(this, url, true))
        if (!stopped) browser.enqueue { browser.load(url, historyMove) }
    }
}
