/*
 * When the time format changes and the view is ready, re-sends the dashboard config built from the
 * current accounts, ignoring the emitted format value.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.model.TimeFormatOption
import kotlinx.coroutines.flow.FlowCollector

internal class DashboardWebViewTimeFormatCollector(
    private val component: DashboardWebViewComponent,
) : FlowCollector<TimeFormatOption> {
    override suspend fun emit(value: TimeFormatOption) {
        if (!component.isReady) return
        component.notifyConfig(component.appStateManager.accounts.value)
    }
}
