/*
 * Passes the query state's current text to the pane component's goToOracle, suspending until that
 * call returns.
 */
package so.rework.app.ui.screens.mail.search

import androidx.compose.runtime.MutableState
import so.rework.app.ui.screens.mail.MailPaneComponent

internal suspend fun goToOracle(
    component: MailPaneComponent,
    queryStr: MutableState<String>
) {
    queryStr.value.apply {
        component.goToOracle(this)
    }
}
