package so.rework.app.data.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs callback timeInMillis after the last refresh request, so a burst of requests runs it once.
 */
class DelayRefresher(
    private val coroutineScope: CoroutineScope,
    private val timeInMillis: Long,
    private val callback: () -> Unit,
) {
    private var job: Job? = null

    @Synchronized
    fun refresh() {
        // Each request cancels the pending run. With 500 ms and requests at 0, 200 and 400 ms, the
        // callback runs once, near 900 ms.
        job?.cancel()
        job = coroutineScope.launch {
            delay(timeInMillis)
            callback()
        }
    }
}
