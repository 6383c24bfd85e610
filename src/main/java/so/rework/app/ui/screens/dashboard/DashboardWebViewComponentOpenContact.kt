package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.mapper.toUiMapper
import so.rework.app.ui.screens.contacts.details.EntryMode
import so.rework.app.ui.screens.contacts.details.extension.toContact
import so.rework.app.ui.windows.ContactDetailWindowArg

/**
 * Opens the contact of a person the page shows, in the workspace account (else the default one).
 */
internal fun openContactInBackground(component: DashboardWebViewComponent, name: String?, email: String) {
    // Returns without opening anything when there is neither a workspace nor a default account.
    val account = component.accountRepository.let { it.getWorkspaceAccountOrNull() ?: it.getDefaultAccount() } ?: return
    component.appRouter.showContactDetail(
        ContactDetailWindowArg(
            account = account.toUiMapper(),
            entryMode = EntryMode.UnknownContact,
            contact = Address(name = name ?: "", email = email).toContact(),
        )
    )
}
