package so.rework.app.ui.screens.agent.delegate

import com.ninefolders.hd3.domain.model.message.FindMessageStatus

interface LoadingDelegate {
    /**
     * True once the user has cancelled loading; callers can stop further work.
     */
    fun isCanceled(): Boolean
    suspend fun startLoading()
    suspend fun stopLoading()
    suspend fun updateStatus(status: FindMessageStatus)
    suspend fun showNotFound()

    suspend fun onLoad() = startLoading()

    /**
     * The message was not found a short while ago, so it is not looked for again.
     */
    suspend fun onCached() = showNotFound()
}
