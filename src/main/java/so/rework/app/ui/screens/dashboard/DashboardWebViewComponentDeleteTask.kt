/*
 * Marks one dashboard task, identified by the string the web page passes in, as ignored, then
 * hands the outcome, success or failure, to the JavaScript callback.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.LogTimber
import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.rework.foundation.model.ai.AiEmailStatus
import com.teamdev.jxbrowser.js.JsFunction

suspend fun DashboardWebViewComponent.deleteTaskInBackground(taskId: String, callback: JsFunction) {
    val actionId = AiDashboardId.create(taskId)
    LogTimber.i("call deleteTask started. $taskId, $actionId")
    // Exceptions are captured here so that returnJs still receives a Result.
    val result = runCatching {
        updateTaskStatus(actionId, AiEmailStatus.Ignore)
    }
    LogTimber.i("call deleteTask has finished. ($taskId, $actionId, isSuccess:${result.isSuccess}, result:${result.getOrNull() != null})")
    this.returnJs(result, callback)
}
