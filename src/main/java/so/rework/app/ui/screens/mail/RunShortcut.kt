package so.rework.app.ui.screens.mail

/** Runs a keyboard shortcut fired from the thread view. */
internal suspend fun DefaultMailPaneComponent.runShortcut(shortcut: Shortcut) {
    // Shortcuts from the thread view go through the pane's own shortcut handling.
    actionShortcut(shortcut)
}
