/*
 * Sets up the store and the mail pane that the mail tests share. The init block points the shared
 * store at a test folder, writes the account, folders and mails, and reloads accounts. The pane is
 * then built and resumed on the main dispatcher. Tests reach the current list child through list,
 * wait for the agent state with started, and read routed compose and oracle requests from the
 * recorded lists.
 */
package so.rework.app.ui.screens.mail

import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.FolderEntity
import com.ninefolders.hd3.domain.entity.MessageEntity
import com.ninefolders.hd3.domain.entity.ProvisionEntity
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.AppPane
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import so.rework.app.TestSupport
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.globalfocus.FocusObserver
import so.rework.app.ui.model.store.AiStateStore
import so.rework.app.ui.screens.base.RecentSearchComponentImpl
import so.rework.app.ui.screens.base.component.DefaultToastComponent
import so.rework.app.ui.windows.AppRouter
import so.rework.app.ui.windows.ComposeWindowArg
import so.rework.app.ui.windows.PreviewAppRouter

// A store with one account (an inbox of 25 mails and a two-mail thread, an outbox of one) and the
// mail pane made as the main pane makes it.
class MailPaneFixture(dir: File, account: AccountEntity = ME, provision: ProvisionEntity? = ProvisionEntity(aiAgent = true)) {
    val oracleQueries = mutableListOf<String>()
    /**
     * A copy-on-write list, because compose requests are added on one thread while tests poll the
     * list from another.
     */
    val composed = java.util.concurrent.CopyOnWriteArrayList<ComposeWindowArg>()
    private val router = object : AppRouter by PreviewAppRouter() {
        override fun showOfficeOracle(queryStr: String) {
            oracleQueries += queryStr
        }
        override fun showCompose(argument: ComposeWindowArg) = composed.plusAssign(argument)
    }
    val focusObserver = FocusObserver()

    init {
        ServiceLocator.store.file = File(dir, "store.json")
        // Clears sync errors that an earlier test may have left in the shared app state.
        ServiceLocator.appStateManager.notifySyncError.value = emptyList()
        // copy keeps the other stored fields, such as preferences, so a preference saved before a
        // second fixture survives it.
        ServiceLocator.store.update {
            it.copy(
                accounts = listOf(account), provision = provision,
                folders = listOf(FolderEntity(10, 1, "Inbox", 0), FolderEntity(14, 1, "Outbox", 4)),
                messages = (1..25).map { n -> mail(n.toLong(), "Subject $n") } + mail(26, "Plan") + mail(27, "Re: Plan") +
                    mail(30, "Outgoing", 14),
            )
        }
        ServiceLocator.appStateManager.reloadAccounts()
    }

    val pane: DefaultMailPaneComponent = onMain {
        val lifecycle = LifecycleRegistry()
        lateinit var pane: DefaultMailPaneComponent
        // The store is created before the pane, so its callback reaches the pane through the
        // lateinit variable and would throw if it ran before the assignment below.
        val aiStateStore = AiStateStore(CoroutineScope(Dispatchers.Main), ServiceLocator) { pane.invalidateList() }
        pane = DefaultMailPaneComponent(
            DefaultComponentContext(lifecycle), WebViewEngine(), router, AppPane.MailPane, DefaultToastComponent(router, ServiceLocator),
            RecentSearchComponentImpl(ServiceLocator.createSearchRecentSuggestionRepository(AppPane.MailPane)), focusObserver, aiStateStore,
        )
        lifecycle.resume()
        pane
    }

    /**
     * Read anew on each access, so it follows the current list child; it throws if there is none.
     */
    val list get() = pane.children.value.listChild!!.instance

    /**
     * Returns the fixture itself once the pane's agent state is ready, so it can be chained after
     * the constructor.
     */
    fun started() = apply { TestSupport.waitUntil { pane.children.value.agentState.isReady } }

    fun subjects() = list.conversations.value.map { it.conversation.subject }

    companion object {
        val ME = AccountEntity(1, "me@test.example", isDefault = true, isWorkspace = true, isTestBedDomain = true)

        /**
         * Even ids come from one sender and odd ids from the other. The timestamp id times 1000
         * makes higher ids newer, so mail 27 at 27000 is the newest in the inbox.
         */
        fun mail(id: Long, subject: String, folder: Long = 10) = MessageEntity(
            id, 1, folder, "<m$id@x>", subject, if (id % 2 == 0L) Address("Bob", "bob@x.example") else Address("Ann", "ann@x.example"),
            listOf(Address("Me", "me@test.example")), "body $id", id * 1000,
        )

        /**
         * Blocks the calling thread until the block has run on the main dispatcher.
         */
        fun <T> onMain(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.Main) { block() }
    }
}
