package so.rework.app.ui.windows

import com.ninefolders.hd3.domain.entity.MessageEntity
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.ComposeType
import com.ninefolders.hd3.domain.model.ToastActionType
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Contact
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.rework.foundation.model.ai.AiReply
import so.rework.app.ui.screens.contacts.details.EntryMode

/**
 * A window the router opened.
 */
interface AppWindow<T> {
    /**
     * The value the window was opened with.
     */
    val argument: T
}

/**
 * The router shows only the address lists, the subject and, when autoReply is set, its prompt.
 */
data class ComposeWindowArg(
    val composeType: ComposeType,
    val isDraft: Boolean,
    val messageId: Long,
    val accountId: Long,
    val autoReply: AiReply?,
    val toList: List<Address>,
    val ccList: List<Address>,
    val bccList: List<Address>,
    val subject: String,
    val hasEdited: Boolean,
)

data class ContactDetailWindowArg(
    val account: Account,
    val entryMode: EntryMode,
    val contact: Contact,
)

/**
 * An empty messages list makes the router show the conversation's messages instead.
 */
data class MailViewerWindowArg(
    val accountId: Long,
    val conversation: Conversation,
    val messages: List<MessageEntity>,
    val organizeByThread: Boolean = true,
    val searchKeyword: String? = null,
)

/**
 * The sign-in page to open for a server type, and what to call with the tokens it gives.
 */
data class OAuthWebViewWindowArg(
    val url: String,
    val serverType: String,
    val callback: (accessToken: String?, refreshToken: String?, expiresIn: Long, allowedScope: String?) -> Unit,
)

/**
 * Settings, opened at one account's setting when an account and action are given.
 */
data class SettingsWindowArg(val accountId: Long? = null, val action: ToastActionType? = null)

class EmailDetailInfoWindowArg

class EmlViewerWindowArg

class MoveToApplicationWindowArgs

class UpdateWindowArg
