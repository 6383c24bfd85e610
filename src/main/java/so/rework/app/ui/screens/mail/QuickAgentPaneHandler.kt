/*
 * Lets the quick agent drive the mail pane through the PaneHandler contract, with each call
 * forwarded to DefaultMailPaneComponent.
 */
package so.rework.app.ui.screens.mail

import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction

import so.rework.app.ui.model.ViewMode
import so.rework.app.ui.screens.agent.PaneHandler
import so.rework.app.ui.screens.mail.detail.threads.ThreadDetailComponent

/**
 * [PaneHandler] for the quick agent, backed by the mail pane.
 */
class QuickAgentPaneHandler internal constructor(
    private val mailPane: DefaultMailPaneComponent
) : PaneHandler {

    override fun backToList() {
        // Does nothing when no details child exists or it is not a ThreadDetailComponent.
        val detailsComponent = mailPane.children.value.detailsChild?.instance as? ThreadDetailComponent
            ?: return
        detailsComponent.backToList()
    }

    override fun closeQuickAgent() {
        // Closing the agent switches the pane back to normal view mode and logs this close action.
        mailPane.changeViewMode(ViewMode.Normal, AnalyticsAction.QuickAgentWebClose)
    }

    override suspend fun moveToThread(accountEmail: String, threadId: String) {
        mailPane.moveToThreadInternal(accountEmail, threadId)
    }
}
