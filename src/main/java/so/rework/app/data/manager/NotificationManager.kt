package so.rework.app.data.manager

import kotlinx.coroutines.flow.MutableStateFlow
import so.rework.app.data.LocalStore

/**
 * The unread counts the dock's badges show: mail starts from the store's unread inbox messages.
 */
class NotificationManager(store: LocalStore) {
    val mailBadgeCountNotify = MutableStateFlow(
        store.read().let { data ->
            val inboxes = data.folders.filter { it.type == 0 }.map { it.id }.toSet()
            // Folders of type 0 count as inboxes. The count is taken once and not kept in step
            // with the store.
            data.messages.count { !it.read && it.mailboxKey in inboxes }
        }
    )
    val chatBadgeCountNotify = MutableStateFlow(0)
}
