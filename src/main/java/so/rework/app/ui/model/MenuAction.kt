package so.rework.app.ui.model

/**
 * An action of the main window's menu, handled by the visible pane.
 */
enum class MenuAction {
    Refresh,
}
