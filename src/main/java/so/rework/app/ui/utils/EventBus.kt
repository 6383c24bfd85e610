package so.rework.app.ui.utils

import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * The app's event bus: every EventNotification posted reaches each subscriber.
 */
object EventBus {
    /**
     * There is no replay, so an event posted while nobody collects is lost. tryEmit never
     * suspends; it drops the event once the 64 extra slots are full.
     */
    private val _events = MutableSharedFlow<EventNotification>(extraBufferCapacity = 64)
    val events: SharedFlow<EventNotification> = _events

    fun post(event: EventNotification) {
        _events.tryEmit(event)
    }
}

/**
 * Runs block on dispatcher in scope for each posted event of type T.
 */
inline fun <reified T : EventNotification> Any.subscribe(
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    noinline block: suspend (T) -> Unit,
): Job = scope.launch(dispatcher) {
    // A subscriber sees only events of type T that are posted after it starts collecting.
    EventBus.events.filterIsInstance<T>().collect { block(it) }
}
