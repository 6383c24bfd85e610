/*
 * Opens the compose window for the given argument through the owner's app router, with no checks
 * of its own.
 */
package so.rework.app.ui.screens.agent

import so.rework.app.ui.windows.ComposeWindowArg

internal class EditDraftShowAction(
    private val owner: AiAgentWebViewComponent,
    private val argument: ComposeWindowArg
) {
    fun perform() {
        owner.appRouter.showCompose(argument)
    }
}
