// Stand-in for JxBrowser's Swing BrowserView: no page is drawn; a plain panel shows the address of
// the page the browser loaded.
package com.teamdev.jxbrowser.view.swing

import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.navigation.event.LoadFinished
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

class BrowserView private constructor(val browser: Browser) : JPanel(BorderLayout()) {
    private val label = JLabel(browser.url, SwingConstants.CENTER)

    init {
        add(label, BorderLayout.CENTER)
        browser.on(LoadFinished::class.java) { SwingUtilities.invokeLater { label.text = browser.url } }
    }

    companion object {
        @JvmStatic
        fun newInstance(browser: Browser): BrowserView = BrowserView(browser)
    }
}
