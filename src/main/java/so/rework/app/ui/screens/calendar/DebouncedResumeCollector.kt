package so.rework.app.ui.screens.calendar

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Triggers a sync on the owning component for each debounced resume event.
 */
internal class DebouncedResumeCollector(
    private val owner: DefaultCalendarPaneComponent
) : FlowCollector<Unit> {
    /**
     * The value carries no data; only the arrival of a debounced resume matters. Each emission
     * calls onSyncNow once, so a sync runs as often as the upstream flow emits.
     */
    override suspend fun emit(value: Unit) {
        Log.d(DefaultCalendarPaneComponent.TAG, "onResume debounced - triggering sync")
        owner.onSyncNow()
    }
}
