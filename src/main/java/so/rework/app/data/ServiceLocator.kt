/*
 * Builds the app's repositories, managers and controllers once, all sharing one LocalStore at the
 * path defaultFile picks, so they all see one file. Members are initialized top to bottom on first
 * access to the object. That is why store comes first and the repositories come before the
 * managers and controllers that take them.
 */
package so.rework.app.data

import com.ninefolders.hd3.domain.DomainFactory
import com.ninefolders.hd3.domain.manager.DateTimeController
import com.ninefolders.service.api.NfalManager
import so.rework.app.data.calendar.CalendarProvider
import so.rework.app.data.controller.AiIntelligenceController
import so.rework.app.data.manager.AnalyticsManager
import so.rework.app.data.manager.AppChangeNotifier
import so.rework.app.data.manager.AppConfigManager
import so.rework.app.data.manager.AppStateManager
import so.rework.app.data.manager.CrashReportManager
import so.rework.app.data.manager.NotificationManager
import so.rework.app.data.manager.ShellManager
import so.rework.app.data.manager.Vendor
import so.rework.app.data.repository.AccountRepository
import so.rework.app.data.repository.CategoryRepository
import so.rework.app.data.repository.ConversationRepository
import so.rework.app.data.repository.FolderRepository
import so.rework.app.data.repository.MessageRepository
import so.rework.app.data.repository.OrganizationRepository
import so.rework.app.data.repository.PreferenceRepository
import so.rework.app.data.repository.WorkspaceRepositoryImpl
import so.rework.app.remote.RemoteCalendarServer
import so.rework.service.ai.AiService

/**
 * The one place that creates the repositories, managers and controllers, all over one local store.
 */
object ServiceLocator : DomainFactory {
    /**
     * Several members below read this file while they are being built: appStateManager loads the
     * accounts and notificationManager counts unread inbox mail.
     */
    val store = LocalStore(LocalStore.defaultFile())

    val vendor = Vendor()
    override val accountRepository = AccountRepository(store)
    val workspaceRepository = WorkspaceRepositoryImpl(store)
    val preferenceRepository = PreferenceRepository(store)
    override val messageRepository = MessageRepository(store)
    val conversationRepository = ConversationRepository(store)
    override val folderRepository = FolderRepository(store)
    val organizationRepository = OrganizationRepository(store)
    /**
     * This must stay below accountRepository, because object properties initialize in order and an
     * earlier placement would pass a still-null repository.
     */
    val appStateManager = AppStateManager(accountRepository)
    val appChangeNotifier = AppChangeNotifier()
    val analyticsManager = AnalyticsManager()
    val crashReportManager = CrashReportManager()
    val shellManager = ShellManager()
    val notificationManager = NotificationManager(store)
    val appConfigManager = AppConfigManager()
    val nfalManager = NfalManager(preferenceRepository)
    val remoteCalendarServer = RemoteCalendarServer.sample()
    val calendarProvider = CalendarProvider(store, remoteCalendarServer)
    /**
     * This depends on messageRepository having been initialized above.
     */
    val aiIntelligenceController = AiIntelligenceController(messageRepository, AiService())
    val dateTimeController = DateTimeController(appStateManager)
    val categoryRepository = CategoryRepository(store)

    /**
     * Makes a new repository on each call, over the shared store, named by the pane type's name.
     */
    fun createSearchRecentSuggestionRepository(paneType: com.ninefolders.hd3.domain.model.AppPane) =
        so.rework.app.data.repository.SearchRecentSuggestionRepository(store, paneType.name)
}
