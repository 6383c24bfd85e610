/*
 * Suspending callable that forwards its one held conversation to the list component's
 * onConversationSelected handler.
 */
package so.rework.app.ui.screens.mail.list

import so.rework.app.ui.model.ConversationViewData

class ConversationSelectEffect(
    private val component: MailListComponent,
    private val conv: ConversationViewData
) {
    suspend operator fun invoke() {
        component.onConversationSelected(conv)
    }
}
