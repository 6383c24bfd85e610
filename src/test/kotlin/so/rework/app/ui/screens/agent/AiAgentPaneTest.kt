/*
 * Exercises DefaultAiAgentPaneComponent through the object its page reaches as "OMNative": config,
 * token refresh and analytics answers, opening emails inline or in a window, missed and trashed
 * messages, contact, draft and avatar requests, context menus, keyboard shortcuts, and archive and
 * junk results. The router records compose, contact detail and settings requests in opened, and
 * sends mail viewer windows to a DesktopAppRouter so their text can be checked. Before each test
 * the store is rebuilt with a workspace account holding token data, a second account, two
 * messages, and Inbox, Trash and Junk folders. pane() then builds a pane and waits until its page
 * has loaded and the pane shows. answer() turns the page's callback-style calls into a plain
 * return value.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import app.officemail.desktop.desktop.generated.resources.*
import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.*
import com.ninefolders.hd3.domain.entity.*
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.*
import com.ninefolders.hd3.domain.model.message.FindMessageStatus.*
import com.ninefolders.hd3.domain.model.virtual.ConversationItemId
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import com.teamdev.jxbrowser.js.JsFunction
import java.awt.event.KeyEvent
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import so.rework.app.TestSupport
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.ServiceLocator
import so.rework.app.data.StoreData
import so.rework.app.system.OS
import so.rework.app.system.currentOs
import so.rework.app.ui.model.*
import so.rework.app.ui.model.toolbar.EmailToolbarAction
import so.rework.app.ui.screens.base.component.DefaultToastComponent
import so.rework.app.ui.screens.base.view.dialog.DevToolsView
import so.rework.app.ui.windows.*

/** The AI agent pane as the main pane creates it; the page is played through the browser stand-in. */
class AiAgentPaneTest {
    // Holds the store file and the png used as an avatar picture.
    @get:Rule val tmp = TemporaryFolder()
    // Collects the arguments of intercepted router calls; tests poll it with waitUntil.
    private val opened = java.util.concurrent.CopyOnWriteArrayList<Any?>()
    private val windows = DesktopAppRouter(WebViewEngine())
    // Every call not overridden here goes to PreviewAppRouter.
    private val router = object : AppRouter by PreviewAppRouter() {
        override fun showCompose(argument: ComposeWindowArg) = opened.plusAssign(argument)
        override fun showContactDetail(argument: ContactDetailWindowArg) = opened.plusAssign(argument)
        // Sent to the desktop router so the opened window's title and text can be compared.
        override fun showMailViewer(argument: MailViewerWindowArg) = windows.showMailViewer(argument)
        override fun showSettings(argument: SettingsWindowArg?) = opened.plusAssign(argument)
    }
    // Shared with the pane, so toast assertions read the same state the pane writes.
    private val toast = DefaultToastComponent(router, ServiceLocator)
    // The config is expected to carry this account's mail, its token "tok" and workspace id 7.
    private val me = AccountEntity(1, "me@x.com", "Me", isWorkspace = true, isTestBedDomain = true, hostAuthRecv = HostAuth(NfalToken(7, "tok", "refresh")))
    // Message 100 sits in folder 10 (Inbox); the trashed message 101 sits in folder 11, which the
    // store seeds as Trash.
    private val inbox = MessageEntity(100, 1, 10, "<m1@x>", "Plan", Address("Ann", "ann@x.com"), body = "Meet at 10")
    private val trashed = MessageEntity(101, 1, 11, "<t1@x>", "Old", body = "gone")

    @Before
    fun store() {
        TestSupport.useHeadlessResources()
        ServiceLocator.store.file = File(tmp.root, "store.json")
        // A whole new StoreData rather than a copy, so nothing from earlier tests remains.
        ServiceLocator.store.update {
            StoreData(
                accounts = listOf(me, AccountEntity(2, "other@y.com")), messages = listOf(inbox, trashed),
                folders = listOf(FolderEntity(10, 1, "Inbox"), FolderEntity(11, 1, "Trash", 3), FolderEntity(12, 1, "Junk", 7)),
                members = listOf(OrganizationMemberEntity("ann@x.com", "Ann")),
            )
        }
    }

    private fun pane(): DefaultAiAgentPaneComponent {
        val lifecycle = LifecycleRegistry()
        val pane = DefaultAiAgentPaneComponent(
            DefaultComponentContext(lifecycle), router, paneType = AppPane.AiAgentPane, toast,
            webViewEngine = WebViewEngine(), query = "What is due?",
        )
        lifecycle.resume()
        // Three waits in order: the web view reports loaded, its first page load finishes, then
        // delayShow turns true.
        waitUntil { pane.webViewLoaded.value }
        pane.browserView!!.browser.awaitLoads()
        waitUntil { pane.delayShow.value }
        return pane
    }

    private val DefaultAiAgentPaneComponent.page get() = browserView!!.browser.window.property<AiAgentWebViewComponent>("OMNative").get()
    private val DefaultAiAgentPaneComponent.scripts get() = browserView!!.browser.executedScripts
    // The open thread detail, or null when none is shown.
    private val DefaultAiAgentPaneComponent.thread get() = threadDetailSlot.value.child?.instance
    // Passes a new JsFunction to the call, waits for its first invocation and returns that
    // invocation's first argument.
    private fun answer(call: (JsFunction) -> Unit): Any? = JsFunction().also(call).let { waitUntil { it.calls.isNotEmpty() }; it.calls[0][0] }
    // Opens a message through the page as the answer link does, with a JSON list of recipients,
    // and waits for the thread detail.
    private fun DefaultAiAgentPaneComponent.open(messageId: String = "<m1@x>") {
        page.showEmail(messageId, "[\"me@x.com\"]")
        waitUntil { thread != null }
    }

    @Test
    fun pageLoadsInIncognitoAndAnswersConfigTokenAndAnalytics() {
        val pane = pane()
        val browser = pane.browserView!!.browser
        // The question is URL-encoded into the resources URL as the query parameter.
        assertEquals("resources://ai-agent?query=What%20is%20due%3F", browser.loadedUrls.single())
        // The agent browser and the thread browser hold different cookie stores.
        assertTrue(browser.cookies !== pane.threadBrowser!!.cookies)
        val config = answer { pane.page.getConfig(it) } as String
        listOf("\"mail\":\"me@x.com\"", "\"token\":\"tok\"", "\"workspaceId\":7", "other@y.com", "\"datePattern\":\"yyyy-MM-dd\"", "timePattern", "locale", "org_chart")
            .forEach { assertTrue(it, config.contains(it)) }
        val token = answer { pane.page.refreshToken(it) } as String
        // The refreshed access token is also written back to account 1 in the store.
        assertTrue(token.startsWith("access-"))
        assertEquals(token, ServiceLocator.accountRepository.getAccount(1)!!.hostAuthRecv!!.nfalToken!!.pAccessToken)
        // The event name and its JSON payload are tracked as one pair.
        pane.page.reportAnalytics("answer_shown", "{}")
        assertTrue(ServiceLocator.analyticsManager.events.contains("answer_shown" to "{}"))
    }

    @Test
    fun withoutAnAccountConfigAndTokenAreEmpty() {
        // With account 1 gone, the config answer is "{}" and the token answer is an empty string.
        ServiceLocator.store.update { it.copy(accounts = listOf(AccountEntity(2, "other@y.com"))) }
        val pane = pane()
        assertEquals("{}", answer { pane.page.getConfig(it) })
        assertEquals("", answer { pane.page.refreshToken(it) })
    }

    @Test
    fun answerLinkOpensTheEmailInlineOrInAWindowShowingLoadingAndProgress() {
        val pane = pane()
        // Holding the store's monitor while waiting for Loading keeps the lookup from finishing
        // before that status is seen.
        synchronized(ServiceLocator.store) {
            pane.page.showEmail("<m1@x>", "[\"me@x.com\"]")
            waitUntil { pane.findMessageStatus.value == Loading }
        }
        waitUntil { pane.thread != null }
        assertEquals("Plan", pane.thread!!.conversation.subject)
        assertTrue(pane.threadBrowser!!.pageText.contains("Meet at 10"))
        assertEquals(Found, pane.findMessageStatus.value)
        // The same lock lets the progress dialog's Loading state be seen before the mail window
        // opens.
        synchronized(ServiceLocator.store) {
            pane.page.openEmailWindow("<m1@x>", null)
            waitUntil { pane.progressState.value is ProgressDialogState.Loading }
        }
        waitUntil { pane.progressState.value == ProgressDialogState.None && windows.windows.isNotEmpty() }
        // The mail window's text lists the sender, subject and body on separate lines.
        assertEquals(RouterWindow("Mail", "Ann <ann@x.com>\nPlan\nMeet at 10\n"), windows.windows.single())
    }

    @Test
    fun missingMessageShowsNotFoundAndIsAnsweredFromTheCache() {
        val pane = pane()
        pane.page.showEmail("<new@x>", null)
        // The miss is stored in cacheNotFindResults under the message id.
        waitUntil { pane.findMessageStatus.value == NotFound && pane.cacheNotFindResults.get("<new@x>") == true }
        // The message arrives, but the miss is remembered: the next click does not search again.
        ServiceLocator.store.update { it.copy(messages = it.messages + inbox.copy(id = 102, messageId = "<new@x>")) }
        pane.onCloseThreadView()
        waitUntil { pane.findMessageStatus.value == null }
        // Surrounding spaces do not stop the cached miss from matching, so NotFound comes back
        // although the message now exists.
        pane.page.showEmail(" <new@x> ", null)
        waitUntil { pane.findMessageStatus.value == NotFound }
        assertNull(pane.thread)
        // Opening a missing message in a window shows an info dialog instead of a window.
        pane.page.openEmailWindow("<gone@x>", null)
        waitUntil { pane.dialogState.value.info != null }
        assertEquals("The message could not be found. It may have been moved or deleted.", runBlocking { pane.dialogState.value.info!!.message!!.resolve() })
    }

    @Test
    fun contactDraftAvatarAndQuestion() {
        val pane = pane()
        // The contact detail request is made for account 1.
        pane.page.showContact("Ann", "ann@x.com")
        waitUntil { opened.any { it is ContactDetailWindowArg && it.contact.email == "ann@x.com" && it.account.id == 1L } }
        pane.open()
        // Opening a thread pushes its data to the page through window.setQuickAgentThreadData.
        assertTrue(pane.scripts.any { it.startsWith("window.setQuickAgentThreadData(") && it.contains("<m1@x>") })
        // A blank draft produces nothing: exactly one ComposeWindowArg is expected after both
        // calls.
        pane.page.editDraft("  ")
        pane.page.editDraft("""{"compose_type":"reply","subject":"Re: Plan","body":"Say yes","to":["ann@x.com"],"cc":["c@x.com"]}""")
        waitUntil { opened.any { it is ComposeWindowArg } }
        val c = opened.filterIsInstance<ComposeWindowArg>().single()
        // A "reply" with a cc address is expected to become ReplyAll for the open message 100,
        // with the body used as the auto-reply prompt.
        assertEquals(listOf(ComposeType.ReplyAll, 100L, 1L, "ann@x.com", "c@x.com", "Re: Plan", "Say yes"),
            listOf(c.composeType, c.messageId, c.accountId, c.toList[0].email, c.ccList[0].email, c.subject, c.autoReply!!.prompt))

        // Without a picture, the avatar answer is a backtick-quoted value with a colour and no
        // image data.
        val colour = answer { pane.page.loadAvatar("Ann Lee", "ann@x.com", it) } as String
        assertTrue(colour.startsWith("`") && colour.contains("\"color\"") && !colour.contains("image/png"))
        val png = File(tmp.root, "ann.png").also { ImageIO.write(java.awt.image.BufferedImage(2, 2, 1), "png", it) }
        // Once the member has a picture path, the answer carries the png as typed data.
        ServiceLocator.store.update { it.copy(members = listOf(OrganizationMemberEntity("ann@x.com", "Ann", png.path))) }
        val image = answer { pane.page.loadAvatar("Ann", "ann@x.com", it) } as String
        assertTrue(image.contains("\"type\": \"image/png\"") && image.contains("\"data\""))

        // Only "Next week?" reaches the page as a window.askQuestion script; "What is due?" is
        // also the query the page was loaded with.
        pane.askQuestion("What is due?")
        pane.askQuestion("Next week?")
        assertEquals(listOf("window.askQuestion(`Next week?`)"), pane.scripts.filter { it.startsWith("window.askQuestion(") })
    }

    @Test
    fun selectionContextMenuActionsRun() {
        val pane = pane()
        val browser = pane.browserView!!.browser
        // A context menu with a link and selected text stores the item as selectionWebItem.
        browser.callback(ShowContextMenuCallback::class.java)!!
            .on(ShowContextMenuCallback.Params(linkUrl = "https://x.com/a", selectedText = "hi"), ShowContextMenuCallback.Action())
        waitUntil { pane.selectionWebItem.value?.linkUrl == "https://x.com/a" }
        var items = emptyList<so.rework.app.ui.components.contextmenu.OxContextMenuElement>()
        // Composes the menu in a 10 by 10 scene only to collect its items.
        ImageComposeScene(10, 10) {
            items = AiAgentPaneContextMenu(pane.browserView!!, mutableStateOf(pane.selectionWebItem.value!!), pane.coroutineScope, pane)()
        }.also { it.render() }.close()
        items.first { it.label == "Open Link" }.onClick()
        waitUntil { ServiceLocator.shellManager.opened.contains("https://x.com/a") }
        // Cut runs the browser's cut command as a script.
        items.first { it.label == "Cut" }.onClick()
        assertTrue(browser.executedScripts.contains("document.execCommand('cut');"))
    }

    @OptIn(androidx.compose.ui.InternalComposeUiApi::class)
    @Test
    fun threadViewClosesFromThePageOrEscapeAndUndoReopensAMessageRestoredFromTrash() {
        val pane = pane()
        pane.open()
        // Closing from the page reports window.onEmailViewClosed(true), while Escape below reports
        // false.
        pane.page.closeEmailView()
        waitUntil { pane.thread == null && pane.findMessageStatus.value == null && pane.scripts.contains("window.onEmailViewClosed(true)") }
        pane.open()
        var undos = 0
        // Wraps the pane to count calls to onUndo.
        val keys = AiAgentPaneKeyHandler(object : AiAgentPaneComponent by pane {
            override fun onUndo() = pane.onUndo().also { undos++ }
        })
        // Sends key down and key up with the platform's shortcut modifier: meta on macOS, control
        // elsewhere.
        fun press(key: Key) = listOf(KeyEventType.KeyDown, KeyEventType.KeyUp).forEach {
            keys(androidx.compose.ui.input.key.KeyEvent(key, it, isCtrlPressed = currentOs != OS.MAC, isMetaPressed = currentOs == OS.MAC))
        }
        press(Key.Escape)
        waitUntil { pane.thread == null && pane.scripts.contains("window.onEmailViewClosed(false)") }

        // Message 101 lives in the Trash folder, so the lookup reports FoundInTrash.
        pane.page.showEmail("<t1@x>", null)
        waitUntil { pane.findMessageStatus.value == FoundInTrash }
        runBlocking { toast.updateToastBarState(ToastBarState(ToastBarType.Message, "Deleted")) }
        // The message is moved back to folder 10 before undo, so the reopened thread finds it
        // again.
        ServiceLocator.messageRepository.saveMessage(trashed.copy(mailboxKey = 10))
        press(Key.Z)
        waitUntil { pane.thread?.conversation?.subject == "Old" }
        // The down and up events of one press must undo only once, and the undo clears the toast.
        assertEquals("one press undoes once", 1, undos)
        assertNull(toast.toastBarState.replayCache.single())
    }

    @Test
    fun archiveAndJunkResultsShowTheirAlertOrToastWithTheSettingsAction() = runBlocking {
        val pane = pane()
        pane.open()
        // Runs toolbar actions against the pane's open thread.
        val toolbar = ThreadDetailToolbarActionHandler(pane)
        // Account 1 has no archive folder, so an info dialog appears, and OK opens settings at the
        // archive setting.
        toolbar(EmailToolbarAction.Archive, ConversationItemId(100, 100))
        waitUntil { pane.dialogState.value.info != null }
        assertEquals("No archive folder is set for this account.", pane.dialogState.value.info!!.message!!.resolve())
        pane.onDialogAction(DialogUserAction.Ok)
        waitUntil { opened.contains(SettingsWindowArg(1, ToastActionType.ArchiveSetting)) }
        // A junk folder is set: the thread moves there, the view closes and the alert tells where.
        toolbar(EmailToolbarAction.Junk, ConversationItemId(100, 100))
        waitUntil { pane.alertState.value != null && pane.thread == null }
        assertEquals("The change applies to 1 account (me@x.com): items are moved to Junk.", pane.alertState.value!!.message.resolve())
        // Message 100 now sits in folder 12, the seeded Junk folder.
        assertEquals(12L, ServiceLocator.messageRepository.getMessage(100)!!.mailboxKey)

        // The not-set error produces a toast whose "Settings" action opens the archive setting a
        // second time.
        pane.showArchiveStatusToast(MessageArchiveOrJunkStatus.ErrorNotSet(me, "Archive"), Res.string.error_multiple_account_when_archive,
            Res.string.error_not_set_archive_folder, ToastActionType.ArchiveSetting)
        val action = toast.toastBarState.replayCache.single()!!.action!!
        assertEquals("Settings", action.label)
        toast.onToastAction(action.action, action.action, SnackbarResult.ActionPerformed)
        assertEquals(2, opened.count { it == SettingsWindowArg(1, ToastActionType.ArchiveSetting) })
    }

    @Test
    fun shortcutsRunDevToolsRefreshBackAndUndo() {
        val pane = pane()
        val browser = pane.browserView!!.browser
        val view = pane.browserView!!.view()
        // The shortcut modifier: meta on macOS, control elsewhere.
        val meta = if (currentOs == OS.MAC) KeyEvent.META_DOWN_MASK else KeyEvent.CTRL_DOWN_MASK
        // Delivers a key press straight to the view's key listeners.
        fun press(code: Int, mods: Int) = view.keyListeners.forEach { it.keyPressed(KeyEvent(view, KeyEvent.KEY_PRESSED, 0, mods, code, '?')) }
        val agentUrl = browser.url
        val devUrl = "http://localhost:3000/agent"
        press(KeyEvent.VK_I, meta or KeyEvent.ALT_DOWN_MASK)
        waitUntil { pane.dialogState.value.info?.dialogLifecycleName == "devtools" }
        (pane.dialogState.value.info!!.additionalView as DevToolsView).editText.value = devUrl
        pane.onDialogAction(DialogUserAction.Ok)
        waitUntil { browser.url == devUrl }
        // Shortcut modifier plus R reloads the current URL, so the dev URL appears twice in
        // loadedUrls.
        press(KeyEvent.VK_R, meta)
        waitUntil { browser.loadedUrls == listOf(agentUrl, devUrl, devUrl) }
        // The back shortcut is checked only with the debug property set, and the property is
        // cleared even if the wait fails.
        System.setProperty("officemail.debug", "true")
        try {
            press(KeyEvent.VK_LEFT, meta or KeyEvent.ALT_DOWN_MASK)
            waitUntil { browser.url == agentUrl }
        } finally {
            System.clearProperty("officemail.debug")
        }
        runBlocking { toast.updateToastBarState(ToastBarState(ToastBarType.Message, "Archived")) }
        // Shortcut modifier plus Z clears the shown toast.
        press(KeyEvent.VK_Z, meta)
        waitUntil { toast.toastBarState.replayCache.single() == null }
    }
}
