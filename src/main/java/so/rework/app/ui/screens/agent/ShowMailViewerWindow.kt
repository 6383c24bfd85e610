/*
 * Opens the mail viewer window through the app router, passing the given argument.
 */
package so.rework.app.ui.screens.agent

import so.rework.app.ui.windows.MailViewerWindowArg

internal fun DefaultAiAgentPaneComponent.showMailViewerWindow(argument: MailViewerWindowArg) {
    appRouter.showMailViewer(argument)
}
