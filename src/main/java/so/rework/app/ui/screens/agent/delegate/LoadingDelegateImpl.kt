/*
 * Reports lookup progress by emitting FindMessageStatus values into a MutableStateFlow supplied by
 * the caller. startLoading holds back the Loading state for 200 ms in a stored job, so a
 * stopLoading call before then cancels it and Loading is never emitted.
 */
package so.rework.app.ui.screens.agent.delegate

import com.ninefolders.hd3.domain.model.message.FindMessageStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LoadingDelegateImpl(
    private val coroutineScope: CoroutineScope,
    private val findMessageStatus: MutableStateFlow<FindMessageStatus?>,
) : LoadingDelegate {
    private var job: Job? = null

    /**
     * Emits in a separately launched coroutine, so this returns before NotFound is emitted.
     */
    override suspend fun showNotFound() {
        coroutineScope.launch {
            findMessageStatus.emit(FindMessageStatus.NotFound)
        }
    }

    override suspend fun startLoading() {
        job = coroutineScope.launch(Dispatchers.IO) {
            delay(200)
            findMessageStatus.emit(FindMessageStatus.Loading)
        }
    }

    override suspend fun stopLoading() {
        job?.cancel()
    }

    override suspend fun updateStatus(status: FindMessageStatus) {
        findMessageStatus.emit(status)
    }

    override fun isCanceled(): Boolean {
        return false
    }
}
