package so.rework.app.ui.model

import com.ninefolders.hd3.domain.model.virtual.Conversation

/**
 * A row of the mail list: one conversation, its latest message shown.
 */
data class ConversationViewData(val conversation: Conversation) {
    /**
     * Read through on each access; it is the conversation's own id.
     */
    val id: Long get() = conversation.id
}

/**
 * What the list's bottom shows: more to load, or the end.
 */
enum class LoadMoreStatus {
    More,
    End,
}
