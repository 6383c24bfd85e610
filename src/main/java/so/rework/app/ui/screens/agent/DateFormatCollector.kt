/*
 * Each emitted date format option makes the owner notify a configuration change once it is ready;
 * the value itself is unused.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.DateFormatOption
import kotlinx.coroutines.flow.FlowCollector

internal class DateFormatCollector(
    private val owner: AiAgentWebViewComponent
) : FlowCollector<DateFormatOption> {
    override suspend fun emit(value: DateFormatOption) {
        if (!owner.isReady) {
            return
        }

        owner.onNotifyConfigChange()
    }
}
