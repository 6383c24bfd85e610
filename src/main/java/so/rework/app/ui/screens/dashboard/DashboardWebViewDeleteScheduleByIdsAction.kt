/*
 * Deletes several dashboard events at once. The ids are parsed and grouped by email, then passed
 * to the component's batch delete with a per-event delete step. Afterwards the app is told AI
 * extractions changed and the collected results go to the page callback as JSON.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.ninefolders.hd3.domain.dashboard.AiDashboardResult
import com.rework.foundation.model.ai.AiExtraction
import com.teamdev.jxbrowser.js.JsFunction
import com.teamdev.jxbrowser.js.JsObject
import kotlin.jvm.optionals.getOrNull

internal class DashboardWebViewDeleteScheduleByIdsAction(
    private val items: List<String>,
    private val component: DashboardWebViewComponent,
    private val callback: JsFunction?,
) {
    suspend fun run() {
        // Keys the parsed ids by emailId, so two ids from the same email become one entry holding
        // both.
        val dashboardIds = items.map { AiDashboardId.create(it) }.groupBy{ it.emailId }
        val result = arrayListOf<AiDashboardResult>()
        component.deleteAction(dashboardIds, result) { message, dashboardId ->
            runCatching {
                component.aiIntelligenceController
                    .deleteEvent(message, dashboardId.itemId.toString())
            }
        }

        component.appChangeNotifier.notifyAiExtractionChange()

        // The callback is optional; its receiver is the page's window object, which is null when
        // no main frame is present.
        callback?.invoke(
            component.browser.mainFrame()?.getOrNull()
                ?.executeJavaScript<JsObject>("window"),
            AiDashboardResult.toJson(result)
        )
    }
}
