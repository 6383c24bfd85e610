package so.rework.app.extension

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import so.rework.app.system.OS
import so.rework.app.system.currentOs

/**
 * The shortcut modifier of the system: Command on macOS, Control elsewhere.
 */
fun KeyEvent.isOsMetaPressed(): Boolean = if (currentOs == OS.MAC) isMetaPressed else isCtrlPressed
