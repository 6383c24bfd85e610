/*
 * Turns a conversation into two forms for its browser. One is plain text set as the page text. The
 * other is an escaped HTML page, loaded as a data URL on the configured background colour.
 */
package so.rework.app.ui.screens.mail.detail.threads

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.teamdev.jxbrowser.browser.Browser
import java.net.URLEncoder
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.screens.mail.detail.threads.setup.ThreadViewSetup
import so.rework.app.ui.windows.AppRouter

/**
 * The thread view: shows the messages of a conversation (subject, sender, body) in its browser as
 * a plain page, whose text the browser's finder searches.
 */
class ThreadViewWebComponent(
    componentContext: ComponentContext,
    val browser: Browser,
    appRouter: AppRouter,
    screenType: ScreenType,
    threadSetup: ThreadViewSetup? = null,
    val useSwingPanel: Boolean = false,
    private val backgroundColor: String = "#FFFFFF",
) : BaseComponent(componentContext) {

    fun show(conversation: Conversation) {
        // Each message becomes its subject, its sender text (empty when there is no sender) and
        // its body, and both forms use these.
        val messages = conversation.messages.map { listOf(it.subject, it.from?.toString() ?: "", it.body) }
        browser.pageText = messages.joinToString("\n\n") { it.joinToString("\n") }
        val html = messages.joinToString("", "<html><body style=\"background:$backgroundColor\">", "</body></html>") { (subject, from, body) ->
            "<h3>${subject.escapeHtml()}</h3><p><b>${from.escapeHtml()}</b></p><pre>${body.escapeHtml()}</pre><hr>"
        }
        // URLEncoder writes spaces as '+', which a data URL keeps literally, so those become %20.
        // Real plus signs were already encoded as %2B, so 'a b+c' ends up as 'a%20b%2Bc'.
        browser.navigation().loadUrl("data:text/html;charset=utf-8," + URLEncoder.encode(html, Charsets.UTF_8).replace("+", "%20"))
    }

    /**
     * Ampersands are replaced first; otherwise the '&' in '&lt;' would be escaped again into
     * '&amp;lt;'.
     */
    private fun String.escapeHtml() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
