/*
 * Defines the contract for the AI agent pane by combining pane, dialog, web action and progress
 * behaviour. It exposes observable state for the web view, the selected web item, message search
 * status and an optional thread view, along with commands for questions, undo, navigation and
 * refresh.
 */
package so.rework.app.ui.screens.agent

import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.value.Value
import com.ninefolders.hd3.domain.model.message.FindMessageStatus
import com.teamdev.jxbrowser.browser.Browser
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.components.BrowserViewWrapper
import so.rework.app.ui.model.WebContextParam
import so.rework.app.ui.screens.base.AppPaneComponent
import so.rework.app.ui.screens.base.component.ProgressBehaviorComponent
import so.rework.app.ui.screens.base.component.UserActionDialogComponent
import so.rework.app.ui.screens.base.component.WebActionComponent
import so.rework.app.ui.screens.mail.detail.threads.ThreadDetailComponent

interface AiAgentPaneComponent : AppPaneComponent, UserActionDialogComponent, WebActionComponent,
    ProgressBehaviorComponent {

    val selectionWebItem: StateFlow<WebContextParam?>
    val delayShow: StateFlow<Boolean>
    val webViewLoaded: StateFlow<Boolean>
    val webComponent: AiAgentWebViewComponent?
    val browserView: BrowserViewWrapper?
    val findMessageStatus: StateFlow<FindMessageStatus?>
    /**
     * A Decompose child slot holds at most one ThreadDetailComponent.
     */
    val threadDetailSlot: Value<ChildSlot<*, ThreadDetailComponent>>

    fun askQuestion(queryStr: String)
    fun onCloseThreadView()
    fun onUndo()

    fun showDevTools()
    fun backPress()
    fun refresh()

    /**
     * Together with threadBrowser and onCloseThreadView, this drives whether the thread view is
     * shown.
     */
    val showThreadView: StateFlow<Boolean>
    val threadBrowser: Browser?
}
