/*
 * Forwards an event name and its JSON payload from the page to the analytics manager; any
 * exception is logged and not passed on to the caller.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.LogTimber
import so.rework.app.data.ServiceLocator

internal class AiAgentWebViewComponentReportAnalytics(
    private val eventName: String,
    private val json: String,
) {

    fun run() {
        try {
            ServiceLocator.analyticsManager.reportEvent(eventName, json)
        } catch (e: Exception) {
            LogTimber.wtf(e)
        }
    }
}
