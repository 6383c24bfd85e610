/*
 * Copies each emitted language string into the owner's `language`, dropping values emitted before
 * the owner is ready.
 */
package so.rework.app.ui.screens.agent

import kotlinx.coroutines.flow.FlowCollector

internal class LanguageCollector(
    private val owner: AiAgentWebViewComponent
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (!owner.isReady) {
            return
        }

        owner.language = value
    }
}
