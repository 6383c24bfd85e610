// Stand-in for JxBrowser's Frame: runs no script; it gives the page's window object and records
// every other script in Browser.executedScripts.
package com.teamdev.jxbrowser.frame

import com.teamdev.jxbrowser.browser.Browser

class Frame(private val browser: Browser) {
    /** `window` gives the page's window object; any other script is recorded and gives null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> executeJavaScript(javaScript: String): T? {
        // No script runs here: any script but window gives null. JxBrowser runs the script in the
        // page and returns its result.
        if (javaScript.trim() == "window") return browser.window as T
        browser.executedScripts.add(javaScript)
        return null
    }

    fun selectionAsText(): String = browser.selectedText

    fun selectionAsHtml(): String = browser.selectedText
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
