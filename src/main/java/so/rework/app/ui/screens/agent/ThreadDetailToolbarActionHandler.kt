/*
 * Forwards a thread-detail toolbar action to the pane's toolbar menu component and returns its
 * Boolean result, or false when the pane has no such component.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.virtual.ConversationItemId
import so.rework.app.ui.model.toolbar.EmailToolbarAction

internal class ThreadDetailToolbarActionHandler(
    private val pane: DefaultAiAgentPaneComponent,
) {

    suspend operator fun invoke(
        menuId: EmailToolbarAction,
        conversationItemId: ConversationItemId,
    ): Boolean {
        return pane.toolbarMenuComponent?.onMenuAction(menuId) ?: false
    }
}
