/*
 * Shows the folder's name followed by one filter chip per MailListOrder, with the chip that
 * matches the component's current order marked selected. Tapping a chip asks the component to
 * change the order, and the selection moves only once the component's order flow emits the new
 * value.
 */
package so.rework.app.ui.screens.mail.list.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ninefolders.hd3.domain.model.virtual.Folder
import kotlinx.coroutines.launch
import so.rework.app.ui.screens.mail.list.MailListComponent

/**
 * The declaration order of the entries is the left-to-right order of the chips.
 */
enum class MailListOrder(val label: String) {
    NewestFirst("Newest first"),
    OldestFirst("Oldest first"),
}

/**
 * The list's order menu: the folder's name and a choice of order.
 */
@Composable
fun MailListOrderMenu(folder: Folder?, component: MailListComponent) {
    val order by component.order.collectAsState()
    val scope = rememberCoroutineScope()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null folder gives an empty title, and the weight lets the title take whatever width
        // the chips leave.
        Text(folder?.displayName.orEmpty(), Modifier.weight(1f))
        MailListOrder.entries.forEach { item ->
            FilterChip(
                selected = order == item,
                onClick = { scope.launch { component.changeOrder(item) } },
                label = { Text(item.label) },
            )
        }
    }
}
