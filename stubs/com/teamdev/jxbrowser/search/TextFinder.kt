// Stand-in for JxBrowser's TextFinder: searches the loaded page's text (its URL and Browser.pageText).
package com.teamdev.jxbrowser.search

import com.teamdev.jxbrowser.browser.Browser
import java.util.function.Consumer

class TextFinder(private val browser: Browser) {
    private var lastText: String? = null
    private var selected = 0

    /**
     * Counts the matches of [text] and reports them to [callback] at once. Searching the same text
     * again moves the selected match forward, or back with `searchBackward`, wrapping around.
     */
    @Synchronized
    fun find(text: String, options: FindOptions, callback: Consumer<FindResult>) {
        // Here the URL is searched too, and the result is reported at once. JxBrowser searches
        // only the page content and reports asynchronously.
        val page = browser.url + "\n" + browser.pageText
        var count = 0
        var from = page.indexOf(text, 0, !options.matchCase)
        while (text.isNotEmpty() && from >= 0) {
            count++
            from = page.indexOf(text, from + text.length, !options.matchCase)
        }
        selected = when {
            count == 0 -> 0
            text != lastText || selected == 0 -> if (options.searchBackward) count else 1
            options.searchBackward -> if (selected <= 1) count else selected - 1
            else -> if (selected >= count) 1 else selected + 1
        }
        lastText = text
        callback.accept(FindResult(count, selected))
    }

    @Synchronized
    fun stopFindingAndClearSelection() {
        lastText = null
        selected = 0
    }
}
