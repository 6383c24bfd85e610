package so.rework.app.ui.components.snackbar

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

/**
 * An alias of Material's SnackbarData, so SnackbarHost's data passes straight in.
 */
typealias OxSnackbarData = SnackbarData

/**
 * The app's snackbar: its message and its action button.
 */
@Composable
fun OxSnackbar(data: OxSnackbarData) {
    Snackbar(data)
}
