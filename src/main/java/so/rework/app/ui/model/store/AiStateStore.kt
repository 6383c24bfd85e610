package so.rework.app.ui.model.store

import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.utils.subscribe

/**
 * Watches the AI state of the stored mail (tasks and events extracted from it): when it changes,
 * onChanged runs on the main thread, so the shown mail can be read again.
 */
class AiStateStore(
    scope: CoroutineScope,
    serviceLocator: ServiceLocator,
    private val onChanged: suspend () -> Unit,
) {
    init {
        // Starts in init, when the store is made; only AiTaskChanged notifications run onChanged.
        subscribe<EventNotification.AiTaskChanged>(scope, Dispatchers.Main) { onChanged() }
    }
}
