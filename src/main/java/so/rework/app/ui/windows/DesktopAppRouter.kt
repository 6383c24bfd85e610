package so.rework.app.ui.windows

import androidx.compose.runtime.mutableStateListOf
import app.officemail.desktop.webview.WebViewEngine
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.ChatFileEntity
import com.ninefolders.hd3.domain.entity.ChatItemEntity
import com.ninefolders.hd3.domain.model.AppWindowClass
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Attachment
import com.ninefolders.hd3.domain.model.virtual.Contact
import com.ninefolders.hd3.domain.model.virtual.Conversation
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.ExtractedEventData
import so.rework.app.ui.screens.account.setup.oauth.webview.openOAuthWindow
import so.rework.app.ui.screens.calendar.details.RecurrenceModifyAction
import so.rework.app.ui.screens.chat.ChatDetailsConfig
import so.rework.app.ui.screens.contacts.details.EntryMode
import so.rework.app.ui.screens.contacts.editor.ContactEditMode

/**
 * A plain window the router opened: its title and the data it was handed, as text.
 */
data class RouterWindow(val title: String, val text: String)

/**
 * The program's router: each call a job makes opens a plain window showing what it was handed
 * (windows, drawn by the application), or goes to the main window's host. Calls no job makes do
 * nothing.
 */
class DesktopAppRouter(private val engine: WebViewEngine) : AppRouter {
    val windows = mutableStateListOf<RouterWindow>()
    lateinit var mainWindow: MainWindow
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private fun open(title: String, vararg lines: Any?) {
        windows.add(RouterWindow(title, lines.filterNotNull().joinToString("\n")))
    }

    override fun addAccount() {}
    override fun showCompose(accountId: Long) = open("Compose", "Account: $accountId")
    override fun showToMe(account: Account) {}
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
    override suspend fun exit(window: AppWindow<*>): Boolean = false
    override suspend fun bringToFront(windowClass: AppWindowClass) {}
    override suspend fun exitApplication() {}
    override fun shouldExitApp(): Boolean = false
    override suspend fun appRestart() {}
    override fun showMailViewer(argument: MailViewerWindowArg) = open(
        "Mail",
        *argument.messages.map { "${it.from ?: ""}\n${it.subject}\n${it.body}\n" }.toTypedArray(),
    )
    override fun showEvent(argument: EventId) {
        scope.launch { mainWindow.component.showEvent(argument) }
    }
    override fun showChat(argument: ChatItemEntity) {
        scope.launch { mainWindow.component.showChat(argument) }
    }
    override fun showChatDetail(account: AccountEntity, argument: ChatDetailsConfig) {}
    override fun showChatImagePreviewer(senderName: String, files: List<ChatFileEntity>, visibleIndex: Int) {}
    override fun showEmailDetailInfo(argument: EmailDetailInfoWindowArg) {}
    override fun showEmlViewer(argument: EmlViewerWindowArg) {}
    override fun showReminderAlerts(onEventOpen: (EventId) -> Unit) {}
    override fun addContact(account: Account, contact: Contact?, entryMode: EntryMode) {}
    override fun editContact(account: Account, contact: Contact?, entryMode: EntryMode, editMode: ContactEditMode) {}
    override fun addEvent(accountId: Long, value: LocalDate, isAllDay: Boolean) {}
    override fun addEvent(startTime: LocalDateTime, endTime: LocalDateTime) {}
    override fun addEventWithExtractedData(account: Account, eventData: ExtractedEventData, screenType: ScreenType) = open(
        "New event",
        eventData.title,
        "${eventData.startTime ?: ""} - ${eventData.endTime ?: ""}",
        eventData.location,
        eventData.attendees.joinToString(),
        "Calendar of ${account.emailAddress}",
    )
    override fun editEvent(
        account: Account,
        eventId: Long,
        startTime: Long?,
        endTime: Long?,
        recurrenceModifyAction: RecurrenceModifyAction,
        onlineEvent: Boolean,
        duplicate: Boolean
    ) {}
    override suspend fun showLogReporter(file: File) {}
    override fun isWindowActive(windowClass: AppWindowClass): Boolean = false
    override fun isWindowActive(window: AppWindow<*>): Boolean = false
    override fun showSignature(signatureKey: Long, signatureName: String, signatureBody: String) {}
    override fun showServerRule(account: Account) {}
    override fun showMoveToApplicationWindow(argument: MoveToApplicationWindowArgs) {}
    override fun showUpdates(argument: UpdateWindowArg) {}
    override fun showManageSenders(account: Account) {}
    override fun showExpired() {}
    override suspend fun bringToMainWindow() {}
    override suspend fun showEmailMigration() {}
    override suspend fun showOutbox(accountId: Long) = mainWindow.component.showOutbox(accountId)
    override fun showOfficeOracle(queryStr: String) {
        scope.launch { showOfficeOracleInWindow(mainWindow, queryStr) }
    }
    override fun showPreview(argument: Attachment) {}
}
