package so.rework.app.data.manager

import java.awt.Desktop
import java.net.URI

/**
 * Opens paths and URLs with the desktop's programs; opened keeps what it was asked to open.
 */
class ShellManager {
    val opened = java.util.Collections.synchronizedList(mutableListOf<String>())

    fun open(path: String) {
        // Recorded even when the desktop can't browse.
        opened.add(path)
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            // Any failure, a path that is not a valid URI included, is printed rather than thrown.
            runCatching { Desktop.getDesktop().browse(URI(path)) }.onFailure { it.printStackTrace() }
        }
    }
}
