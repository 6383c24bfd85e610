/*
 * Deletes one dashboard event by its string id and passes the outcome back to the page's
 * JavaScript callback.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.teamdev.jxbrowser.js.JsFunction

internal class DashboardWebViewDeleteScheduleAction(
    private val scheduleId: String,
    private val component: DashboardWebViewComponent,
    private val callback: JsFunction,
) {
    suspend fun run() {
        val dashboardId = AiDashboardId.create(scheduleId)
        // runCatching turns a thrown error into a failed Result, so returnJs still answers the
        // callback.
        val result = runCatching {
            component.deleteEvent(dashboardId)
        }
        component.returnJs(result, callback)
    }
}
