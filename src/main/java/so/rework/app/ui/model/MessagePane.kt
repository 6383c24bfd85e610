package so.rework.app.ui.model

import com.ninefolders.hd3.domain.model.virtual.Category
import com.ninefolders.hd3.domain.model.virtual.Conversation

/**
 * What a mail screen shows: its list, or the details of one conversation.
 */
sealed class MessagePane {
    /**
     * Sealed, so a screen shows the list or one conversation's details, never both.
     */
    data object List : MessagePane()

    data class Details(val thread: ThreadView) : MessagePane()
}

/**
 * A conversation with its categories, as the thread view shows it.
 */
data class ThreadView(val conversation: Conversation, val categories: kotlin.collections.List<Category>)
