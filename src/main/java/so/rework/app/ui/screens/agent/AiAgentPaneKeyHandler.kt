package so.rework.app.ui.screens.agent

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import so.rework.app.extension.isOsMetaPressed

// 브라우저 키보드 단축키 처리
class AiAgentPaneKeyHandler(
    private val component: AiAgentPaneComponent
) : (KeyEvent) -> Boolean {

    /**
     * Always returns false, so every key event, handled here or not, still passes on to the next
     * handler. Each shortcut acts on KeyUp only, so one keypress acts once.
     */
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyUp && event.key == Key.I && event.isOsMetaPressed() && event.isAltPressed) {
            component.showDevTools()
        } else if (event.type == KeyEventType.KeyUp && event.key == Key.DirectionLeft && event.isOsMetaPressed() && event.isAltPressed) {
            component.backPress()
        } else if (event.type == KeyEventType.KeyUp && event.key == Key.R && event.isOsMetaPressed()) {
            component.refresh()
        } else if (event.type == KeyEventType.KeyUp && event.key == Key.Escape) {
            component.onCloseThreadView()
        } else if (event.type == KeyEventType.KeyUp && event.key == Key.Z && event.isOsMetaPressed()) {
            component.onUndo()
        }
        return false
    }
}
