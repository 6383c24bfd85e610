/*
 * Shows the subject, then the account address and folder name on one line, then the browser page
 * below them when the component has a browser.
 */
package so.rework.app.ui.screens.mail.detail.threads

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import so.rework.app.ui.components.BrowserContent

/**
 * The thread detail: the conversation's subject and folder over the thread view's page.
 */
@Composable
fun ThreadDetailView(component: ThreadDetailComponent, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(component.conversation.subject, Modifier.padding(8.dp), style = MaterialTheme.typography.titleMedium)
        // The account address and the folder name are joined by a middle dot.
        Text("${component.account.emailAddress} · ${component.folder.displayName}", Modifier.padding(horizontal = 8.dp))
        component.browser?.let { BrowserContent(it) }
    }
}
