/*
 * Loads the organization's members once, at construction, on the IO dispatcher, and publishes them
 * as a state flow that starts empty.
 */
package so.rework.app.ui.screens.contacts

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.entity.OrganizationMemberEntity
import com.ninefolders.hd3.domain.model.AppPane
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.screens.base.DefaultAppPaneComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.windows.AppRouter

/**
 * The company contacts pane: the members of the organization.
 */
class DefaultCompanyContactsPaneComponent(
    componentContext: ComponentContext,
    appRouter: AppRouter,
    toastComponent: ToastComponent,
    paneType: AppPane,
) : DefaultAppPaneComponent(componentContext, appRouter, paneType, toastComponent) {
    private val _contacts = MutableStateFlow<List<OrganizationMemberEntity>>(emptyList())
    /**
     * Typed as read-only, so only this class sets the list.
     */
    val contacts: StateFlow<List<OrganizationMemberEntity>> = _contacts

    init {
        coroutineScope.launch(Dispatchers.IO) {
            // Until getMembers returns, collectors see the empty list; nothing here reads the
            // members again later.
            _contacts.value = ServiceLocator.organizationRepository.getMembers()
        }
    }
}
