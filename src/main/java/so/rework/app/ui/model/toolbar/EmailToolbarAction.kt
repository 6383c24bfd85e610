package so.rework.app.ui.model.toolbar

/**
 * The actions of the email toolbar.
 */
enum class EmailToolbarAction {
    Archive,
    Junk,
}
