// Stand-in for JxBrowser's BrowserCallback: the common type of the callbacks set on a Browser.
package com.teamdev.jxbrowser.browser.callback

interface BrowserCallback
