/*
 * Suspending callable that, exactly like the select effect, hands its conversation to
 * onConversationSelected.
 */
package so.rework.app.ui.screens.mail.list

import so.rework.app.ui.model.ConversationViewData

class ConversationTapEffect(
    private val component: MailListComponent,
    private val conv: ConversationViewData
) {
    suspend operator fun invoke() {
        component.onConversationSelected(conv)
    }
}
