/*
 * Opens the contact view for an email address sent by the page, wrapped in an Address whose name
 * is an empty string when none was given.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.entity.values.Address

internal class AiAgentWebViewComponentShowContact(
    private val component: AiAgentWebViewComponent,
    private val name: String?,
    private val emailAddress: String,
) {

    suspend fun run() {
        val address = Address(name = name ?: "", email = emailAddress)
        component.onShowContact(address)
    }
}
