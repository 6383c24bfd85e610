/*
 * Keeps a state list of RouterWindow entries, which the window-opening calls append to, each built
 * by open from the call's argument. Event, chat, outbox and oracle calls go to the main window's
 * component instead, so mainWindow must be assigned before any of them runs or the lateinit access
 * throws. Calls it does not override behave as in PreviewAppRouter.
 */
package so.rework.app.ui.windows

import androidx.compose.runtime.mutableStateListOf
import app.officemail.desktop.webview.WebViewEngine
import com.ninefolders.hd3.domain.entity.ChatItemEntity
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Conversation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.ExtractedEventData
import so.rework.app.ui.screens.account.setup.oauth.webview.openOAuthWindow

/**
 * A plain window the router opened: its title and the data it was handed, as text.
 */
data class RouterWindow(val title: String, val text: String)

/**
 * The program's router: each call a job makes opens a plain window showing what it was handed
 * (windows, drawn by the application), or goes to the main window's host. Calls no job makes do
 * nothing, as in the preview router.
 */
class DesktopAppRouter(private val engine: WebViewEngine) : PreviewAppRouter() {
    /**
     * A Compose state list, so adding a window recomposes whatever reads it; this class only ever
     * appends to it.
     */
    val windows = mutableStateListOf<RouterWindow>()
    lateinit var mainWindow: MainWindow
    /**
     * Runs on the main dispatcher with a supervisor job, so one failed launch does not cancel
     * later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Null lines are dropped before the rest are joined with newlines, so showSettings(null) opens
     * a settings window with empty text.
     */
    private fun open(title: String, vararg lines: Any?) {
        windows.add(RouterWindow(title, lines.filterNotNull().joinToString("\n")))
    }

    override fun showCompose(accountId: Long) = open("Compose", "Account: $accountId")
    override fun showCompose(argument: ComposeWindowArg) = open(
        "Compose",
        "To: ${argument.toList.joinToString()}",
        "Cc: ${argument.ccList.joinToString()}",
        "Bcc: ${argument.bccList.joinToString()}",
        "Subject: ${argument.subject}",
        argument.autoReply?.let { "AI prompt: ${it.prompt}" },
    )
    override fun showContactDetail(argument: ContactDetailWindowArg) =
        open("Contact", argument.contact.name, argument.contact.email)
    override fun editDraft(conversation: Conversation, dirty: Boolean) =
        open("Draft", "Subject: ${conversation.subject}", conversation.latestEmail?.body)
    override fun showOAuth(argument: OAuthWebViewWindowArg) = openOAuthWindow(this, engine, argument)
    override fun showSettings(argument: SettingsWindowArg?) =
        open("Settings", argument?.accountId?.let { "Account: $it" }, argument?.action?.let { "Setting: $it" })
    /**
     * Falls back to the conversation's messages when the argument's list is empty. Each entry ends
     * with a newline, so the join leaves a blank line between messages, and a missing sender
     * becomes an empty first line.
     */
    override fun showMailViewer(argument: MailViewerWindowArg) = open(
        "Mail",
        *argument.messages.ifEmpty { argument.conversation.messages }.map { "${it.from ?: ""}\n${it.subject}\n${it.body}\n" }.toTypedArray(),
    )
    override fun showEvent(argument: EventId) {
        scope.launch { mainWindow.component.showEvent(argument) }
    }
    override fun showChat(argument: ChatItemEntity) {
        scope.launch { mainWindow.component.showChat(argument) }
    }
    override fun addEventWithExtractedData(account: Account, eventData: ExtractedEventData, screenType: ScreenType) = open(
        "New event",
        eventData.title,
        "${eventData.startTime ?: ""} - ${eventData.endTime ?: ""}",
        eventData.location,
        eventData.attendees.joinToString(),
        "Calendar of ${account.emailAddress}",
    )
    /**
     * Suspends the caller directly instead of launching in the router's scope.
     */
    override suspend fun showOutbox(accountId: Long) = mainWindow.component.showOutbox(accountId)
    override fun showOfficeOracle(queryStr: String) {
        scope.launch { showOfficeOracleInWindow(mainWindow, queryStr) }
    }
}
