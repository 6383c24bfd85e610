// Stand-in for JxBrowser's browser settings: it only keeps the values the app sets.
package com.teamdev.jxbrowser.browser

class BrowserSettings {
    @Volatile var overscrollHistoryNavigation: Boolean = true
        private set

    @Volatile var scrollbarsShown: Boolean = false
        private set

    fun disableOverscrollHistoryNavigation() {
        overscrollHistoryNavigation = false
    }

    fun showScrollbars() {
        scrollbarsShown = true
    }
}
