/*
 * File-private suspend function taking an account id, item ids and two flags, none read by its
 * empty body.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.virtual.ConversationItemId

private suspend fun showEmailLoadAction(
    accountId: Long,
    ids: List<ConversationItemId>,
    checkFlags: Boolean,
    removeCache: Boolean,
) {
}
