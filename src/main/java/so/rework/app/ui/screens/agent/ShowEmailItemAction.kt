/*
 * File-private suspend function taking one ConversationItemId, which its empty body never reads.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.virtual.ConversationItemId

private suspend fun showEmailItemAction(id: ConversationItemId) {
}
