package so.rework.app.ui.screens.mail

import app.officemail.desktop.webview.WebViewEngine

import com.arkivanov.decompose.childContext
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.ninefolders.hd3.domain.model.AppPane
import com.ninefolders.hd3.domain.model.ScreenType
import com.ninefolders.hd3.domain.model.nfal.AIProvision

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import so.rework.app.ui.screens.mail.detail.threads.ThreadViewWebComponent

/** Creates the thread-view browser, loads the account and AI provision, then marks the agent ready. */
internal suspend fun DefaultMailPaneComponent.startMailPane(engine: WebViewEngine) {
    // If the engine returns no browser, browser and webComponent stay unset and startup still
    // continues with the account and agent steps.
    engine.newBrowser()?.let { newBrowser ->
        browser = newBrowser
        webComponent = ThreadViewWebComponent(
            componentContext = childContext("thread-views"),
            browser = newBrowser,
            appRouter = appRouter,
            screenType = ScreenType(AppPane.MailPane)
        )

        // The browser is closed together with the pane.
        lifecycle.doOnDestroy {
            // Reads the property at destroy time, so whatever browser is set then is closed, not
            // only the one captured here.
            browser?.let { closeBrowser ->
                try {
                    engine.closeBrowserDelayed(closeBrowser)
                } catch (e: Throwable) {
                    // A failure while closing is only printed, so it cannot break the rest of the
                    // destroy callbacks.
                    e.printStackTrace()
                }
            }
        }
    }

    accountChanged()
    monitorSyncState()

    // AI agent provision:
    //  - Quick agent: enableAiAgent && account on a test-bed domain.
    val account = accountRepository.getWorkspaceAccountOrNull()
    val isStageUser = account?.isStageUser() ?: false
    // A missing provision falls back to AIProvision.default rather than skipping the agent flags.
    val provision = workspaceRepository.getProvision()?.toAiProvision() ?: AIProvision.default
    // A null account disables the quick agent even when the provision enables it.
    _useQuickAgent.emit(provision.enableAiAgent && (account?.isTestBedDomain ?: false))

    // The Office Oracle panel is shown to stage users or when the AI agent is enabled.
    _useOfficeOracle.emit(isStageUser || provision.enableAiAgent)

    folderChanged(_currentAccount.value?.id, false)

    // The agent is marked ready on the main dispatcher, only after the folder is loaded.
    withContext(Dispatchers.Main) {
        updateChildren {
            val state = stateFlow().value.agentState.copy(isReady = true)
            copy(agentState = state)
        }
    }
}
