/*
 * Forwards each new account list to the dashboard web view as a config update.
 */
package so.rework.app.ui.screens.dashboard

import com.ninefolders.hd3.domain.model.virtual.Account
import kotlinx.coroutines.flow.FlowCollector

internal class DashboardWebViewAccountsCollector(
    private val component: DashboardWebViewComponent,
) : FlowCollector<List<Account>> {
    override suspend fun emit(value: List<Account>) {
        // Values that arrive before the view is ready are dropped, not queued.
        if (!component.isReady) return
        component.notifyConfig(value)
    }
}
