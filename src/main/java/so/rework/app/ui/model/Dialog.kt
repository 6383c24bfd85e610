package so.rework.app.ui.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.DpSize
import java.lang.ref.WeakReference
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

/**
 * A text given as a resource or as plain text, with its format arguments.
 */
class StringValue(
    val resource: StringResource? = null,
    val args: List<Any> = emptyList(),
    val text: String? = null,
) {
    /**
     * Plain text with format arguments; the resource stays null.
     */
    constructor(text: String, args: List<Any>) : this(null, args, text)

    /**
     * Text wins over resource and is formatted only when args are given; e.g. "%d new" with [3]
     * gives "3 new". Neither gives "".
     */
    suspend fun resolve(): String =
        text?.let { if (args.isEmpty()) it else it.format(*args.toTypedArray()) }
            ?: resource?.let { getString(it, *args.toTypedArray()) } ?: ""
}

data class DrawableValue(
    val iconResource: DrawableResource,
    val color: Color,
    val contentDescription: String? = null,
)

/**
 * A view a dialog shows under its message.
 */
interface DialogAdditionalView {
    /**
     * Drawn in the dialog's text area, below the message.
     */
    @Composable
    fun Content()
}

data class DialogWindowOption(
    val title: String,
    val size: DpSize,
    val resizable: Boolean,
    val icon: Painter?,
)

/**
 * A dialog that asks the user: title, message, icon, OK (confirmText) and, when cancelable,
 * Cancel. dialogLifecycleName names the dialog for those that treat one specially.
 */
data class DialogInfo(
    val title: StringValue? = null,
    val message: StringValue? = null,
    val icon: DrawableValue? = null,
    val confirmText: StringResource? = null,
    val isCancelable: Boolean = true,
    val onCancel: (() -> Unit)? = null,
    val additionalView: DialogAdditionalView? = null,
    val dialogLifecycleName: String? = null,
    val windowOptions: DialogWindowOption? = null,
)

/**
 * The user's answer to a DialogInfo dialog; dismissing a cancelable one counts as Cancel.
 */
enum class DialogUserAction {
    Ok,
    Cancel,
}

/**
 * The dialog on screen, if any, and the answer it is waiting for.
 */
data class DialogState<T>(val info: DialogInfo? = null)

enum class StringFormatType {
    String,
}

data class Label(val resource: StringResource, val formatType: StringFormatType)

/**
 * A message with only an OK button.
 */
data class AlertInfo(
    val title: StringValue,
    val message: StringValue,
    val confirmLabel: Label? = null,
)

/**
 * Only Loading shows the progress dialog; None shows nothing.
 */
sealed class ProgressDialogState {
    data object None : ProgressDialogState()

    /**
     * onCancel is weak, so the dialog does not keep the caller's cancel action alive.
     */
    data class Loading(
        val title: String,
        val message: String,
        val isCancelable: Boolean,
        val onCancel: WeakReference<() -> Unit>?,
    ) : ProgressDialogState()
}
