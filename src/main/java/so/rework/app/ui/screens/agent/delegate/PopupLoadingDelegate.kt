/*
 * Shows lookup progress as a delayed progress dialog and shows results as user action dialogs.
 * startLoading publishes a Loading progress state after 200 ms. That state's cancel callback sets
 * userCanceled, which then silences showNotFound and updateStatus and is what isCanceled reports.
 * stopLoading cancels any pending delayed state and calls suspendCanceled on the progress
 * component.
 */
package so.rework.app.ui.screens.agent.delegate

import androidx.compose.ui.graphics.Color

import app.officemail.desktop.desktop.generated.resources.Res
import app.officemail.desktop.desktop.generated.resources.agent_network_error
import app.officemail.desktop.desktop.generated.resources.ai_agent_app
import app.officemail.desktop.desktop.generated.resources.ic_toolbar_info
import app.officemail.desktop.desktop.generated.resources.loading
import app.officemail.desktop.desktop.generated.resources.message_not_found
import app.officemail.desktop.desktop.generated.resources.ok

import com.ninefolders.hd3.domain.model.message.FindMessageStatus

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.getString

import so.rework.app.ui.model.DialogInfo
import so.rework.app.ui.model.DrawableValue
import so.rework.app.ui.model.ProgressDialogState
import so.rework.app.ui.model.StringValue
import so.rework.app.ui.screens.base.component.ProgressBehaviorComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent

class PopupLoadingDelegate(
    private val coroutineScope: CoroutineScope,
    private val userActionDialogComponent: UserActionDialogComponent,
    private val progressBehaviorComponent: ProgressBehaviorComponent
) : LoadingDelegate {
    /**
     * Set only from the progress dialog's cancel callback and never reset, so once true every
     * later result dialog from this instance is skipped.
     */
    private var userCanceled = false
    private var job: Job? = null

    override suspend fun showNotFound() {
        // Returns without a dialog once the user has cancelled the progress dialog.
        if (userCanceled) {
            return
        }
        userActionDialogComponent.showUserActionDialogAndWait(
            DialogInfo(
                title = StringValue(text = getString(Res.string.ai_agent_app)),
                message = StringValue(text = getString(Res.string.message_not_found)),
                icon = DrawableValue(
                    iconResource = Res.drawable.ic_toolbar_info,
                    color = Color(0xFFFD4C45)
                ),
                confirmText = Res.string.ok,
                onCancel = null,
                isCancelable = true
            )
        )
    }

    override suspend fun startLoading() {
        // If stopLoading cancels this job within the 200 ms delay, no progress state is published.
        job = coroutineScope.launch(Dispatchers.IO) {
            delay(200)
            progressBehaviorComponent.updateProgressState(
                ProgressDialogState.Loading(
                    title = getString(Res.string.loading),
                    message = "",
                    isCancelable = false,
                    onCancel = WeakReference {
                        userCanceled = true
                    }
                )
            )
        }
    }

    override suspend fun stopLoading() {
        // Cancelling the job only stops a progress state that is not yet published;
        // suspendCanceled is called whether or not the dialog was shown.
        job?.cancel()
        progressBehaviorComponent.suspendCanceled()
    }

    override suspend fun updateStatus(status: FindMessageStatus) {
        if (userCanceled) {
            return
        }
        // Invalid and Failed show the network error text, while NotFound and FoundInTrash show the
        // not-found text. Loading and Found return without any dialog. For example, FoundInTrash
        // gives the same message as NotFound.
        val message = when (status) {
            FindMessageStatus.Invalid, FindMessageStatus.Failed -> getString(Res.string.agent_network_error)
            FindMessageStatus.Loading -> return
            FindMessageStatus.NotFound, FindMessageStatus.FoundInTrash -> getString(Res.string.message_not_found)
            FindMessageStatus.Found -> return
        }
        // Unlike the dialog in showNotFound, this one has no title.
        userActionDialogComponent.showUserActionDialogAndWait(
            DialogInfo(
                title = null,
                message = StringValue(text = message),
                icon = DrawableValue(
                    iconResource = Res.drawable.ic_toolbar_info,
                    color = Color(0xFFFD4C45)
                ),
                confirmText = Res.string.ok,
                onCancel = null,
                isCancelable = true
            )
        )
    }

    override fun isCanceled(): Boolean {
        return userCanceled
    }
}
