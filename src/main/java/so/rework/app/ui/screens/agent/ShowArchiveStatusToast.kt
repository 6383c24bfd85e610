/*
 * Turns an archive-or-junk result into a toast on the component's toast bar. Each error shows an
 * ArchiveOrJunk toast with a caller-supplied message. A folder that is not set also adds a
 * settings action.
 */
package so.rework.app.ui.screens.agent

import app.officemail.desktop.desktop.generated.resources.Res
import app.officemail.desktop.desktop.generated.resources.settings

import com.ninefolders.hd3.domain.model.MessageArchiveOrJunkStatus
import com.ninefolders.hd3.domain.model.ToastAction
import com.ninefolders.hd3.domain.model.ToastActionType
import com.ninefolders.hd3.domain.model.ToastBarState
import com.ninefolders.hd3.domain.model.ToastBarType

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

/**
 * getString loads resources asynchronously, which is why this function suspends.
 */
internal suspend fun DefaultAiAgentPaneComponent.showArchiveStatusToast(
    result: MessageArchiveOrJunkStatus,
    multiAccountErrorMessage: StringResource,
    notSetFolderMessage: StringResource,
    action: ToastActionType,
) {
    // Only the two error cases below update the toast bar; Success and ErrorNoAccount leave it
    // untouched.
    when (result) {
        MessageArchiveOrJunkStatus.ErrorMultipleAccount -> {
            updateToastBarState(
                ToastBarState(
                    type = ToastBarType.ArchiveOrJunk,
                    message = getString(multiAccountErrorMessage),
                ),
            )
        }

        is MessageArchiveOrJunkStatus.ErrorNotSet -> {
            // Pairs the localized settings label with the caller-supplied action type, so the
            // toast offers a way onward.
            updateToastBarState(
                ToastBarState(
                    type = ToastBarType.ArchiveOrJunk,
                    message = getString(notSetFolderMessage),
                    action = ToastAction(getString(Res.string.settings), action),
                ),
            )
        }

        is MessageArchiveOrJunkStatus.Success,
        MessageArchiveOrJunkStatus.ErrorNoAccount -> Unit
    }
}
