package so.rework.app.ui.screens.mail.detail.viewmessage

/**
 * The sender marks the reading pane shows: blocked and unsubscribed senders, by email address.
 */
class SplitViewData(
    val isBlockedItem: (String) -> Boolean,
    val isUnsubscribedItem: (String) -> Boolean,
    val onMarkSubscribedItem: (String) -> Unit,
    val onMarkUnsubscribedItem: (String) -> Unit,
)
