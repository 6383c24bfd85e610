/*
 * Closed set of user actions that can be recorded for analytics; only PanelClick carries data (the
 * pane clicked), and the rest are singletons.
 */
package com.ninefolders.hd3.domain.model.analytics

import com.ninefolders.hd3.domain.model.AppPane

sealed class AnalyticsAction {
    data class PanelClick(val appPane: AppPane) : AnalyticsAction()
    data object AskAiAgentClick : AnalyticsAction()
    data object QuickAgentOpen : AnalyticsAction()
    data object QuickAgentExit : AnalyticsAction()
    data object QuickAgentWebClose : AnalyticsAction()
}
