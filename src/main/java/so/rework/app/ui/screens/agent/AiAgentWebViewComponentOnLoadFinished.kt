/*
 * Runs after the agent page finishes loading: it notifies the component, then sends any QuickAgent
 * data queued before the load and clears the queue so it is delivered once.
 */
package so.rework.app.ui.screens.agent

internal class AiAgentWebViewComponentOnLoadFinished(
    private val component: AiAgentWebViewComponent,
) {

    suspend fun run() {
        component.onLoaded()

        // 대기 중인 QuickAgent 데이터가 있으면 전송
        val pendingData = component.pendingQuickAgentData
        if (pendingData != null) {
            component.onQuickAgentThreadData(pendingData)
            component.pendingQuickAgentData = null
        }
    }
}
