/*
 * Ignores every task matching a dashboard filter. It loads task conversations for the filter,
 * builds an id for each task that has a task id, and groups the ids by email. deleteAction then
 * applies the status change, and afterwards an extraction change is signalled and the collected
 * results go to the optional callback.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.dashboard.AiDashboardId
import com.ninefolders.hd3.domain.dashboard.AiDashboardResult
import com.ninefolders.hd3.domain.model.dashboard.AiDashboardFilter
import com.rework.foundation.model.ai.AiEmailStatus
import com.rework.foundation.model.ai.AiEmailStatusSelector
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiExtractionType
import com.teamdev.jxbrowser.js.JsFunction
import com.teamdev.jxbrowser.js.JsObject
import kotlin.jvm.optionals.getOrNull

suspend fun DashboardWebViewComponent.deleteTaskByFilterInBackground(filter: String, callback: JsFunction?) {
    val aiFilter = AiDashboardFilter.create(filter)

    val conversations = conversationRepository.getAiDashboardConversations(
        selector = AiEmailStatusSelector.Task,
        filter = aiFilter
    )

    // A conversation with no extraction or no task list contributes nothing, and a task whose
    // taskId is null is dropped.
    val ids = conversations.flatMap { conversation ->
        conversation.aiExtraction?.tasks?.mapNotNull {
            val taskId = it.taskId
            if (taskId != null) {
                AiDashboardId(
                    emailId = conversation.id,
                    itemId = taskId,
                    type = AiExtractionType.Task
                )
            } else {
                null
            }
        } ?: emptyList()
    }

    // Keys are email ids, so tasks from the same email share one list.
    val grouping = ids.groupBy { it.emailId }
    val results = arrayListOf<AiDashboardResult>()

    deleteAction(
        grouping,
        results
    ) { message, dashboardId ->
        runCatching {
            aiIntelligenceController.updateTaskStatus(
                message,
                dashboardId.itemId.toString(),
                AiEmailStatus.Ignore
            )
        }
    }

    appChangeNotifier.notifyAiExtractionChange()

    // The page's window object is passed as the first argument, or null when there is no main
    // frame, and the JSON of the results is passed as the second.
    callback?.invoke(
        browser.mainFrame()?.getOrNull()?.executeJavaScript<JsObject>("window"),
        AiDashboardResult.toJson(results)
    )
}
