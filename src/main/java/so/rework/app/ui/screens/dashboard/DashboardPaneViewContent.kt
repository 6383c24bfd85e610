/*
 * Holds the composables the dashboard pane uses for its snackbar and its up and down chevron
 * icons. Each is an internal var with a default, so code in the same module can replace any of
 * them with another composable.
 */
package so.rework.app.ui.screens.dashboard

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.officemail.desktop.desktop.generated.resources.Res
import app.officemail.desktop.desktop.generated.resources.chevron_down
import app.officemail.desktop.desktop.generated.resources.chevron_up
import org.jetbrains.compose.resources.painterResource
import so.rework.app.ui.components.snackbar.OxSnackbar
import so.rework.app.ui.components.snackbar.OxSnackbarData

object DashboardPaneViewContent {
    /**
     * By default the given data is shown through OxSnackbar.
     */
    internal var snackbar: @Composable ((OxSnackbarData) -> Unit) = {
        OxSnackbar(it)
    }

    /**
     * Fixed at 24 dp with no content description, so the icon carries no label for screen readers.
     */
    internal var chevronUpIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(resource = Res.drawable.chevron_up),
            contentDescription = null,
            modifier = Modifier.size(size = 24.dp),
        )
    }

    /**
     * Same as chevronUpIcon but chevron-down, keeping both icons the same size.
     */
    internal var chevronDownIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(resource = Res.drawable.chevron_down),
            contentDescription = null,
            modifier = Modifier.size(size = 24.dp),
        )
    }
}
