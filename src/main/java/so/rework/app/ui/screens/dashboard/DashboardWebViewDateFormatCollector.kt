/*
 * Re-sends the dashboard config when the date format changes.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.model.DateFormatOption
import kotlinx.coroutines.flow.FlowCollector

internal class DashboardWebViewDateFormatCollector(
    private val component: DashboardWebViewComponent,
) : FlowCollector<DateFormatOption> {
    override suspend fun emit(value: DateFormatOption) {
        // The emitted format value itself is unused; the config is rebuilt from the current
        // account list once the view is ready.
        if (!component.isReady) return
        component.notifyConfig(component.appStateManager.accounts.value)
    }
}
