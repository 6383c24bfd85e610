package so.rework.app.ui.screens.mail

import com.ninefolders.hd3.domain.model.virtual.ConversationItemId

/** Selects the conversation shown in the thread view in the list. */
internal suspend fun DefaultMailPaneComponent.selectConversationInList(convId: ConversationItemId) {
    // Does nothing when no list child exists.
    with(children.value) {
        listChild?.instance?.onSelectByThreadView(convId)
    }
}
