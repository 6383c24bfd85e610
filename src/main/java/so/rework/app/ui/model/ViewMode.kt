package so.rework.app.ui.model

/**
 * The mail pane's layout: the list with the thread view, or the quick agent beside them.
 */
enum class ViewMode {
    Normal,
    QuickAgent,
}
