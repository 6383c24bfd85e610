/*
 * Undoes a task deletion in the background: a Completed task status is restored; a null or empty
 * status, or any other task status, clears the item status instead; the cached task item is
 * dropped either way.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.LogTimber
import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.rework.foundation.model.ai.AiEmailStatus

internal suspend fun DashboardWebViewComponent.undoTaskDeleteInBackground(
    dashboardId: AiDashboardId,
    status: String?,
    taskStatus: AiEmailStatus?
) {
    try {
        if (status.isNullOrEmpty()) {
            clearItemStatus(dashboardId)
        } else {
            if (taskStatus == AiEmailStatus.Completed) {
                updateTaskStatus(dashboardId, taskStatus)
            } else {
                clearItemStatus(dashboardId)
            }
        }
    } catch (e: Exception) {
        LogTimber.wtf(e, "Failed to undoDelete $dashboardId (status=$status)")
    } finally {
        // In finally, so the cache entry is removed even when the update throws.
        cacheTaskItems.clearCacheItem(dashboardId)
    }
}
