/*
 * Declares the navigation contract that UI code calls to open, focus and close the app's windows
 * for mail, chat, contacts, calendar, settings and maintenance tasks. Each destination takes
 * either plain values such as ids and accounts or a dedicated argument object. Suspend members
 * have to be called from a coroutine. Default parameter values declared here reach every
 * implementation, because Kotlin overrides cannot restate them.
 */
package so.rework.app.ui.windows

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
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.ExtractedEventData
import so.rework.app.ui.screens.calendar.details.RecurrenceModifyAction
import so.rework.app.ui.screens.chat.ChatDetailsConfig
import so.rework.app.ui.screens.contacts.details.EntryMode
import so.rework.app.ui.screens.contacts.editor.ContactEditMode

interface AppRouter {
    fun addAccount()
    /**
     * This overload and the one taking ComposeWindowArg share a name, and Kotlin picks between
     * them by argument type, so a bare account id selects this one.
     */
    fun showCompose(accountId: Long)
    fun showToMe(account: Account)
    fun showCompose(argument: ComposeWindowArg)
    fun showContactDetail(argument: ContactDetailWindowArg)
    /**
     * Callers that omit dirty pass false to every implementation.
     */
    fun editDraft(conversation: Conversation, dirty: Boolean = false)
    fun showOAuth(argument: OAuthWebViewWindowArg)
    /**
     * Callers that omit the argument pass null, so implementations must accept a missing settings
     * target.
     */
    fun showSettings(argument: SettingsWindowArg? = null)
    suspend fun exit(window: AppWindow<*>): Boolean
    suspend fun bringToFront(windowClass: AppWindowClass)
    suspend fun exitApplication()
    fun shouldExitApp(): Boolean
    suspend fun appRestart()
    fun showMailViewer(argument: MailViewerWindowArg)
    fun showEvent(argument: EventId)
    fun showChat(argument: ChatItemEntity)
    fun showChatDetail(account: AccountEntity, argument: ChatDetailsConfig)
    fun showChatImagePreviewer(senderName: String, files: List<ChatFileEntity>, visibleIndex: Int)
    fun showEmailDetailInfo(argument: EmailDetailInfoWindowArg)
    fun showEmlViewer(argument: EmlViewerWindowArg)
    /**
     * The caller supplies the handler that later receives the EventId of an alert's event.
     */
    fun showReminderAlerts(onEventOpen: (EventId) -> Unit)

    // contact
    fun addContact(account: Account, contact: Contact?, entryMode: EntryMode)
    /**
     * contact is nullable, so implementations must accept a call with no existing contact.
     */
    fun editContact(account: Account, contact: Contact?, entryMode: EntryMode, editMode: ContactEditMode)

    // event
    fun addEvent(accountId: Long, value: LocalDate, isAllDay: Boolean)
    /**
     * Overloads the addEvent above and is chosen when only a start and an end LocalDateTime are
     * given.
     */
    fun addEvent(startTime: LocalDateTime, endTime: LocalDateTime)
    fun addEventWithExtractedData(account: Account, eventData: ExtractedEventData, screenType: ScreenType)
    /**
     * startTime and endTime are nullable Longs, so either may be absent.
     */
    fun editEvent(
        account: Account,
        eventId: Long,
        startTime: Long?,
        endTime: Long?,
        recurrenceModifyAction: RecurrenceModifyAction,
        onlineEvent: Boolean,
        duplicate: Boolean
    )

    suspend fun showLogReporter(file: File)

    fun isWindowActive(windowClass: AppWindowClass): Boolean
    /**
     * Overloads the check above, taking a specific window instead of a window class.
     */
    fun isWindowActive(window: AppWindow<*>): Boolean
    /**
     * signatureName has no default but follows a defaulted parameter, so a caller that skips
     * signatureKey must pass signatureName by name. Omitted values arrive as -1 and "<br>".
     */
    fun showSignature(signatureKey: Long = -1, signatureName: String, signatureBody: String = "<br>")
    fun showServerRule(account: Account)
    fun showMoveToApplicationWindow(argument: MoveToApplicationWindowArgs)
    fun showUpdates(argument: UpdateWindowArg)
    fun showManageSenders(account: Account)
    fun showExpired()

    suspend fun bringToMainWindow()

    suspend fun showEmailMigration()

    suspend fun showOutbox(accountId: Long)

    fun showOfficeOracle(queryStr: String)

    fun showPreview(argument: Attachment)
}
