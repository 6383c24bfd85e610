/*
 * Tests the OAuth sign-in window built by OAuthWebViewWindowHost. Opening it clears the auth
 * browser cookies for the argument's server type only, loads the authorize URL, and exposes the
 * component to every loaded page as "OMNative". A message the page posts is parsed into access
 * token, refresh token, expiry and decoded scope, handed to the argument's callback, and the
 * window then closes exactly once. Popups and context menu links are sent to the shell manager.
 * The callback appends its four arguments to results, and each close of the host increments
 * closes.
 */
package so.rework.app.ui.screens.account.setup.oauth.webview

import app.officemail.desktop.webview.WebViewEngine
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import so.rework.app.TestSupport.waitUntil
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.WebContextAction
import so.rework.app.ui.windows.OAuthWebViewWindowArg
import so.rework.app.ui.windows.PreviewAppRouter

class OAuthWebViewWindowTest {
    private val engine = WebViewEngine()
    /**
     * Thread-safe holders, since the close is awaited with waitUntil rather than observed on the
     * calling thread.
     */
    private val results = CopyOnWriteArrayList<List<Any?>>()
    private val closes = AtomicInteger()
    /**
     * The callback stores its four arguments as one list, so each expected result reads as access
     * token, refresh token, expiry and scope.
     */
    private val argument = OAuthWebViewWindowArg("https://login.example.com/authorize", "office365") { a, r, e, s ->
        results.add(listOf(a, r, e, s))
    }

    @Before
    fun setUp() {
        ServiceLocator.store.file = File(Files.createTempDirectory("oauth").toFile(), "store.json")
    }

    /**
     * Waits for the first page load so that page() and loadedUrls are ready when a test starts.
     */
    private fun open() = OAuthWebViewWindowHost(PreviewAppRouter(), engine, argument) { closes.incrementAndGet() }
        .also { it.component.browser!!.awaitLoads() }

    /**
     * Reads the object the host bound on the page's window as "OMNative".
     */
    private fun page(host: OAuthWebViewWindowHost) =
        host.component.browser!!.window.property<DefaultOAuthWebViewComponent>("OMNative").get()

    @Test
    fun openingClearsTheServerTypesCookiesAndLoadsTheUrl() {
        // Only the cookie of the argument's server type should be cleared on open; the other
        // type's cookie is expected to survive.
        engine.newAuthBrowser("office365").cookies["sid"] = "old"
        engine.newAuthBrowser("google").cookies["sid"] = "kept"

        val host = open()
        val browser = host.component.browser!!

        assertTrue(browser.cookies.isEmpty())
        assertEquals("kept", engine.newAuthBrowser("google").cookies["sid"])
        assertEquals(listOf(argument.url), browser.loadedUrls)
        assertSame(host.component, page(host))

        // A page the sign-in flow moves on to gets the component too.
        browser.navigation().loadUrl("https://login.example.com/consent")
        browser.awaitLoads()
        assertSame(host.component, page(host))
    }

    @Test
    fun postedTokensReachTheCallbackAndCloseTheWindow() {
        val host = open()
        val browser = host.component.browser!!
        // The scope arrives percent-encoded and is expected decoded. No expiry is posted, yet 3600
        // is expected.
        page(host).postMessage("""{"params":{"accessToken":"at","refreshToken":"rt","allowedScope":"Mail.Read%20offline_access"}}""")

        assertEquals(listOf(listOf("at", "rt", 3600L, "Mail.Read offline_access")), results)
        waitUntil { closes.get() == 1 }
        // After closing, the browser is closed, the engine has no open browsers left, and the
        // popup callback has been removed.
        assertTrue(browser.isClosed)
        assertTrue(engine.openBrowsers.isEmpty())
        assertNull(browser.callback(CreatePopupCallback::class.java))
    }

    @Test
    fun aNullMessageOrOneWithoutParamsGivesNullsAndClosesTheWindow() {
        val host = open()
        // A null message gives null tokens and scope with expiry 0, while "{}" below gives the
        // same nulls with expiry 3600.
        page(host).postMessage(null)

        assertEquals(listOf(listOf(null, null, 0L, null)), results)
        waitUntil { closes.get() == 1 }
        assertTrue(host.component.browser!!.isClosed)

        // A second window is opened; closes counts across both windows.
        page(open()).postMessage("{}")
        assertEquals(listOf(null, null, 3600L, null), results.last())
        waitUntil { closes.get() == 2 }
    }

    @Test
    fun closingTheWindowByHandEndsTheComponentOnce() {
        val host = open()
        // Two close calls plus setOpen(false) must still produce a single close and no callback
        // result.
        host.close()
        host.close()
        host.component.setOpen(false)

        // A fixed wait, because the check is that no extra close arrives.
        Thread.sleep(100)
        assertEquals(1, closes.get())
        assertTrue(results.isEmpty())
        assertTrue(host.component.browser!!.isClosed)
    }

    @Test
    fun popupsGoToTheSystemBrowserAndContextMenuActionsRunThroughTheWebActionComponent() {
        val host = open()
        val browser = host.component.browser!!
        val opened = ServiceLocator.shellManager.opened

        // The popup is suppressed and its URL is handed to the shell manager instead.
        val response = browser.callback(CreatePopupCallback::class.java)!!
            .on(CreatePopupCallback.Params("https://example.com/help"))
        assertEquals(CreatePopupCallback.Response.SUPPRESS, response)
        assertTrue("https://example.com/help" in opened)

        // The browser's own menu is closed at once, and the link is stored as the component's
        // contextMenuItem for its own menu.
        val tell = ShowContextMenuCallback.Action()
        browser.callback(ShowContextMenuCallback::class.java)!!
            .on(ShowContextMenuCallback.Params(linkUrl = "https://example.com/terms", linkText = "Terms"), tell)
        assertTrue(tell.closed)
        waitUntil { host.component.contextMenuItem.value != null }
        val item = host.component.contextMenuItem.value!!
        assertEquals("Terms", item.linkText)

        // OpenLink passes the URL to the shell manager and clears the stored item.
        runBlocking { host.component.onActionWebItem(WebContextAction.OpenLink, item) }
        assertTrue("https://example.com/terms" in opened)
        assertNull(host.component.contextMenuItem.value)
    }
}
