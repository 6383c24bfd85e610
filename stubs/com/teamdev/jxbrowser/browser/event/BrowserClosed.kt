// Stand-in for JxBrowser's BrowserClosed event, fired once by Browser.close().
package com.teamdev.jxbrowser.browser.event

import com.teamdev.jxbrowser.browser.Browser

class BrowserClosed(private val browser: Browser) {
    fun browser(): Browser = browser
}
