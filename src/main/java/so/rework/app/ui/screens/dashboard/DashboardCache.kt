/*
 * Keeps one AI extraction item per dashboard id, for the single extraction type given at
 * construction. Reads through getItem and restoreCacheItem give results only when that type is
 * Task; otherwise both return null even if items were stored.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.rework.foundation.model.ai.AiExtractionItem
import com.rework.foundation.model.ai.AiExtractionType
import com.rework.foundation.model.ai.AiTaskExtraction

class DashboardCache(private val extractionType: AiExtractionType) {
    private val cacheItems = mutableMapOf<AiDashboardId, AiExtractionItem>()

    fun cacheItem(dashboardId: AiDashboardId, item: AiExtractionItem?) {
        if (item == null) return
        // Items for an id of another extraction type are dropped silently, so a later read for
        // that id finds nothing.
        if (dashboardId.type != extractionType) return

        cacheItems[dashboardId] = item
    }

    fun clearCacheItem(dashboardId: AiDashboardId) {
        cacheItems.remove(dashboardId)
    }

    fun restoreCacheItem(dashboardId: AiDashboardId): String? {
        if (extractionType == AiExtractionType.Task) {
            // A missing id gives null here, since the cast is to a nullable type.
            val taskExtraction = cacheItems[dashboardId] as AiTaskExtraction?
            return taskExtraction?.taskStatus
        }

        return null
    }

    fun getItem(dashboardId: AiDashboardId): AiExtractionItem? {
        return if (extractionType == AiExtractionType.Task) {
            cacheItems[dashboardId]
        } else {
            null
        }
    }
}
