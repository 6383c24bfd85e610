/*
 * Turns a JSON draft payload from the agent web view into compose-window arguments and opens the
 * compose window on the main dispatcher. A blank input, an unparsed payload or missing quick agent
 * data on the owner ends the call after a log line or silently. Failures while building or showing
 * the window are logged, not rethrown.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.LogTimber
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.ComposeType
import com.rework.foundation.model.ai.AiReply
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import so.rework.app.ui.model.ComposeDraftPayload
import so.rework.app.ui.windows.ComposeWindowArg

internal class EditDraftAction(
    private val json: String,
    private val owner: AiAgentWebViewComponent
) {
    suspend fun perform() {
        if (json.isBlank()) {
            LogTimber.w("[editDraft] Empty payload")
            return
        }

        val payload = ComposeDraftPayload.from(json)
        if (payload == null) {
            return
        }

        val quickAgentData = owner.currentQuickAgentData
        if (quickAgentData == null) {
            LogTimber.w("[editDraft] No quick agent data")
            return
        }

        val accountId = quickAgentData.accountId
        val composeType: ComposeType
        val messageId: Long

        // Only the exact string "new" starts a fresh message with id -1. Any other value, for
        // example "reply", becomes reply-all to the quick agent data's message id.
        if (payload.composeType == "new") {
            composeType = ComposeType.New
            messageId = -1L
        } else {
            composeType = ComposeType.ReplyAll
            messageId = quickAgentData.id
        }

        try {
            val subject = payload.subject ?: ""
            val body = payload.body ?: ""
            // A non-blank body is passed only as the prompt of an AiReply with empty content. A
            // blank body gives no auto reply.
            val autoReply = if (body.isNotBlank()) {
                AiReply(
                    content = emptyList(),
                    prompt = body,
                )
            } else {
                null
            }

            // For example, a single cc address with an empty subject and body still counts as
            // edited.
            val hasEdited = payload.toList.isNotEmpty() ||
                    payload.ccList.isNotEmpty() ||
                    payload.bccList.isNotEmpty() ||
                    subject.isNotBlank() ||
                    body.isNotBlank()

            // Each string becomes an Address with only its email set; nothing is validated here.
            val toList = payload.toList.map {
                Address(email = it)
            }

            val ccList = payload.ccList.map {
                Address(email = it)
            }

            val bccList = payload.bccList.map {
                Address(email = it)
            }

            val arg = ComposeWindowArg(
                composeType = composeType,
                isDraft = false,
                messageId = messageId,
                accountId = accountId,
                autoReply = autoReply,
                toList = toList,
                ccList = ccList,
                bccList = bccList,
                subject = subject,
                hasEdited = hasEdited
            )

            // The window is opened on the Main dispatcher, whatever context `perform` was called
            // from.
            withContext(Dispatchers.Main) {
                EditDraftShowAction(owner, arg).perform()
            }

        } catch (e: Exception) {
            LogTimber.wtf(e)
        }
    }
}
