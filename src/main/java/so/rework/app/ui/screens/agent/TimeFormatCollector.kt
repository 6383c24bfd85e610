/*
 * While the owner is ready, each time format emission triggers the owner's configuration change
 * notice; the emitted option itself is ignored.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.TimeFormatOption
import kotlinx.coroutines.flow.FlowCollector

internal class TimeFormatCollector(
    private val owner: AiAgentWebViewComponent
) : FlowCollector<TimeFormatOption> {
    override suspend fun emit(value: TimeFormatOption) {
        if (!owner.isReady) {
            return
        }

        owner.onNotifyConfigChange()
    }
}
