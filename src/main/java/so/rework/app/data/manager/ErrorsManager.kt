/*
 * Passes reported errors to collectors of error without suspending the caller.
 */
package so.rework.app.data.manager

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The errors the main window shows.
 */
class ErrorsManager {
    /**
     * Up to 16 errors wait for slow collectors; beyond that, and with no collector, tryEmit drops
     * them.
     */
    private val _error = MutableSharedFlow<Throwable>(extraBufferCapacity = 16)
    val error: SharedFlow<Throwable> = _error

    fun report(throwable: Throwable) {
        _error.tryEmit(throwable)
    }
}
