/*
 * When the language changes and the view is ready, applies the new language to the component, then
 * re-sends the config built from the current accounts.
 */
package so.rework.app.ui.screens.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal class DashboardWebViewLanguageCollector(
    private val component: DashboardWebViewComponent,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (!component.isReady) return
        component.setLanguage(value)
        component.notifyConfig(component.appStateManager.accounts.value)
    }
}
