/*
 * Answers a browser confirm prompt with the app's own dialog. The dialog shows the page's message
 * under a fixed dashboard title, suspends until the user responds, then reports the choice back to
 * the browser.
 */
package so.rework.app.ui.screens.dashboard

import app.officemail.desktop.desktop.generated.resources.Res
import app.officemail.desktop.desktop.generated.resources.ai_dashboard
import com.teamdev.jxbrowser.browser.callback.ConfirmCallback
import so.rework.app.ui.model.DialogInfo
import so.rework.app.ui.model.DialogUserAction
import so.rework.app.ui.model.StringValue

internal class DashboardWebViewConfirmAction(
    private val params: ConfirmCallback.Params,
    private val component: DashboardWebViewComponent,
    private val tell: ConfirmCallback.Action,
) {
    suspend fun show() {
        val dialog = DialogInfo(
            title = StringValue(Res.string.ai_dashboard),
            message = StringValue(text = params.message()),
        )
        // Only an explicit Ok confirms; any other outcome, such as a dismissal, is reported to the
        // browser as cancel.
        when (component.userActionDialogComponent.showUserActionDialogAndWait(dialog)) {
            DialogUserAction.Ok -> tell.ok()
            else -> tell.cancel()
        }
    }
}
