/*
 * Implements AppRouter with no behaviour: every Unit method has an empty body, and each Boolean
 * query returns false. The class is open and its overrides stay open, so a subclass can replace
 * only the calls it cares about and keep no-ops for the rest. Suspend members return without
 * suspending. Default arguments still come from AppRouter, so calls made through this class behave
 * like calls made through the interface.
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

open class PreviewAppRouter : AppRouter {
    override fun addAccount() {}
    override fun showCompose(accountId: Long) {}
    override fun showToMe(account: Account) {}
    override fun showContactDetail(argument: ContactDetailWindowArg) {}
    override fun showCompose(argument: ComposeWindowArg) {}
    /**
     * dirty is ignored. Callers that omit it still get the interface default of false.
     */
    override fun editDraft(conversation: Conversation, dirty: Boolean) {}
    override fun showOAuth(argument: OAuthWebViewWindowArg) {}
    override fun showSettings(argument: SettingsWindowArg?) {}
    /**
     * Returns false for any window without inspecting it, so code that branches on the result
     * always takes its false path.
     */
    override suspend fun exit(window: AppWindow<*>): Boolean = false
    override suspend fun bringToFront(windowClass: AppWindowClass) {}
    override suspend fun exitApplication() {}
    /**
     * Always false, whatever state the app is in.
     */
    override fun shouldExitApp(): Boolean = false
    override suspend fun appRestart() {}
    override fun showMailViewer(argument: MailViewerWindowArg) {}
    override fun showEvent(argument: EventId) {}
    override fun showChat(argument: ChatItemEntity) {}
    override fun showChatDetail(account: AccountEntity, argument: ChatDetailsConfig) {}
    /**
     * visibleIndex is neither checked nor used, so an out-of-range index is accepted silently.
     */
    override fun showChatImagePreviewer(senderName: String, files: List<ChatFileEntity>, visibleIndex: Int) {}
    override fun showEmailDetailInfo(argument: EmailDetailInfoWindowArg) {}
    override fun showEmlViewer(argument: EmlViewerWindowArg) {}
    override fun showReminderAlerts(onEventOpen: (EventId) -> Unit) {}

    /**
     * The nullable contact and the entry mode are ignored, as are all arguments in this class.
     */
    override fun addContact(
        account: Account,
        contact: Contact?,
        entryMode: EntryMode
    ) {
    }

    override fun editContact(
        account: Account,
        contact: Contact?,
        entryMode: EntryMode,
        editMode: ContactEditMode
    ) {
    }

    override fun addEvent(accountId: Long, value: LocalDate, isAllDay: Boolean) {}
    /**
     * The body is empty, like the other overload's, so neither addEvent overload has any effect.
     */
    override fun addEvent(startTime: LocalDateTime, endTime: LocalDateTime) {

    }
    override fun addEventWithExtractedData(
        account: Account,
        eventData: ExtractedEventData,
        screenType: ScreenType
    ) {}
    /**
     * All seven arguments are discarded, including the nullable start and end times.
     */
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
    /**
     * Both isWindowActive overloads answer false for any input, so no window is ever reported
     * active.
     */
    override fun isWindowActive(windowClass: AppWindowClass): Boolean = false
    override fun isWindowActive(window: AppWindow<*>): Boolean = false
    /**
     * Receives -1 and "<br>" from the interface defaults when callers omit them, and discards
     * them.
     */
    override fun showSignature(signatureKey: Long, signatureName: String, signatureBody: String) {}
    override fun showServerRule(account: Account) {}
    override fun showMoveToApplicationWindow(argument: MoveToApplicationWindowArgs) {}
    override fun showUpdates(argument: UpdateWindowArg) {}
    override fun showManageSenders(account: Account) {}
    override fun showExpired() {}
    override suspend fun bringToMainWindow() {}
    override suspend fun showEmailMigration() {}
    override suspend fun showOutbox(accountId: Long) {}
    override fun showOfficeOracle(queryStr: String) {}
    /**
     * Ignores the attachment, like every other method here.
     */
    override fun showPreview(argument: Attachment) {}
}
