package app.officemail.desktop.webview

import com.teamdev.jxbrowser.browser.Browser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Makes the browsers of the app and keeps those still open. Normal browsers share one cookie
 * profile; an incognito browser has its own; the sign-in browsers have one profile per server type.
 */
class WebViewEngine(private val closeDelayMillis: Long = 500) {
    /**
     * A copy-on-write list, because delayed closes remove browsers from another thread while
     * openBrowsers reads the list.
     */
    private val browsers = CopyOnWriteArrayList<Browser>()
    /**
     * Each profile name maps to one map, and every browser made with that name is given it.
     */
    private val profiles = ConcurrentHashMap<String, MutableMap<String, String>>()
    /**
     * With SupervisorJob, a close that fails does not cancel the other delayed closes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The browsers made and not closed yet. */
    val openBrowsers: List<Browser> get() = browsers.filterNot { it.isClosed }

    fun newBrowser(): Browser = create(profile("default"))

    /**
     * This map is never stored in profiles, so no other browser gets it and clearAuthCookie never
     * reaches it.
     */
    fun newIncognitoBrowser(): Browser = create(ConcurrentHashMap())

    fun newAuthBrowser(serverType: String): Browser = create(profile(authProfile(serverType)))

    /** Forgets the cookies of the sign-in profile of [serverType]. */
    fun clearAuthCookie(serverType: String) {
        // This does nothing until a sign-in browser of that type has been made.
        profiles[authProfile(serverType)]?.clear()
    }

    fun closeBrowser(browser: Browser?) {
        if (browser == null) return
        // The browser is forgotten before close runs, so openBrowsers drops it even if close
        // throws.
        browsers.remove(browser)
        browser.close()
    }

    /** Closes [browser] after a short delay, off the calling thread. */
    fun closeBrowserDelayed(browser: Browser) {
        scope.launch {
            delay(closeDelayMillis)
            closeBrowser(browser)
        }
    }

    /**
     * computeIfAbsent is atomic, so two threads asking for the same name get the same map.
     */
    private fun profile(name: String) = profiles.computeIfAbsent(name) { ConcurrentHashMap() }

    private fun authProfile(serverType: String) = "auth-$serverType"

    private fun create(cookies: MutableMap<String, String>) = Browser(cookies).also { browsers.add(it) }
}
