/*
 * Composable callable that renders the order menu for the current folder and the list component.
 */
package so.rework.app.ui.screens.mail.list

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ninefolders.hd3.domain.model.virtual.Folder
import so.rework.app.ui.screens.mail.list.component.MailListOrderMenu

class OrderMenuContent(
    private val component: MailListComponent,
    private val folder: State<Folder?>
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Reading folder.value here ties this composable to the folder state, so it recomposes on
        // change; the folder may be null.
        MailListOrderMenu(
            folder.value,
            component
        )
    }
}
