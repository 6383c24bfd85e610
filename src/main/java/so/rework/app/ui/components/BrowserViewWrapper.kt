package so.rework.app.ui.components

import com.teamdev.jxbrowser.browser.Browser
import com.teamdev.jxbrowser.view.swing.BrowserView
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent

/**
 * A browser with its Swing view: the key handler gets the keys pressed in the view, and mouse
 * events are switched off while a dialog covers the view.
 */
class BrowserViewWrapper(
    val browser: Browser,
    val useSwingPanel: Boolean = false,
    keyHandler: (KeyEvent) -> Unit,
) {
    /**
     * One view per wrapper; the key listener is added in init and removed by unregister.
     */
    private val view = BrowserView.newInstance(browser)
    private val keyListener = object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) = keyHandler(e)
    }

    init {
        view.addKeyListener(keyListener)
    }

    fun view(): BrowserView = view

    fun enableMouseEvents(enable: Boolean) {
        // Disabling the Swing view is what stops it getting mouse events.
        view.isEnabled = enable
    }

    fun unregister() {
        // Only the key listener is removed; the browser and view are left as they are.
        view.removeKeyListener(keyListener)
    }
}
