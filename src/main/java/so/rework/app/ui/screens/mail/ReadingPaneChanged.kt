package so.rework.app.ui.screens.mail

import com.ninefolders.hd3.domain.model.ReadingPane
import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction

import so.rework.app.ui.model.ViewMode

/** Clears the conversation (no split) or leaves the quick agent, then moves the focus to the list. */
internal suspend fun DefaultMailPaneComponent.readingPaneChanged() {
    // The same event has two opposite effects depending on whether the reading pane is split.
    if (readingPane.value == ReadingPane.NoSplit) {
        // No split: clear the selected conversation in the list.
        with(children.value) {
            listChild?.instance?.onConversationClear()
        }
    } else {
        // Leave the quick agent: back to the normal layout.
        changeViewMode(ViewMode.Normal, AnalyticsAction.QuickAgentExit)
    }
    // Focus moves to the list in both branches.
    _listViewFocus.emit(Unit)
}
