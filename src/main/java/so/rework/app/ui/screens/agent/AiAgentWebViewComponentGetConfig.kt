/*
 * Builds a configuration object for the agent page and hands it back to a JavaScript callback,
 * which is invoked with the main frame's window object as receiver. The current account's stored
 * token, the repository's account list, organization membership and the app's date, time and
 * locale settings are combined into one AiAgentData.Config and serialized with toJson. With no
 * current account, or when any step in the try block throws, the callback receives an empty JSON
 * object "{}" instead.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.LogTimber
import com.ninefolders.hd3.domain.model.AiAgentData
import com.ninefolders.hd3.domain.model.AiAgentUserDirectoryProvider
import com.teamdev.jxbrowser.js.JsFunction
import com.teamdev.jxbrowser.js.JsObject
import kotlin.jvm.optionals.getOrNull
import so.rework.app.data.ServiceLocator

internal class AiAgentWebViewComponentGetConfig(
    private val callback: JsFunction?,
    private val component: AiAgentWebViewComponent,
) {

    fun run() {
        if (callback == null) return

        val accountRepo = ServiceLocator.accountRepository
        // Window object of the main frame, passed as the receiver of every callback call below; it
        // stays null when there is no main frame.
        val main = component.browser.mainFrame()
            ?.getOrNull()
            ?.executeJavaScript<JsObject>("window")
        // Release builds report "prod" to the page, every other build "dev".
        val environment = if (ServiceLocator.vendor.isReleaseBuild) "prod" else "dev"

        try {
            val currentAccount = component.account
            // Token record of the current account; it is null when there is no current account.
            val authToken = currentAccount?.let {
                accountRepo.getOrCreateHostAuthRecv(it).nfalToken
            }

            // Every known account reduced to name and email, with a null display name becoming an
            // empty string and accounts without an email dropped.
            val accounts = accountRepo.getAccounts().map {
                AiAgentData.Account(
                    name = it.displayName ?: "",
                    email = it.emailAddress ?: "",
                )
            }.filter { it.email.isNotEmpty() }

            if (currentAccount == null) {
                callback.invoke(
                    main,
                    "{}"
                )
            } else {
                // Current account first, then the other accounts minus any with its email. For
                // example, current A with known accounts A, B and an email-less C gives [A, B].
                val aiAgentAccounts = mutableListOf<AiAgentData.Account>().apply {
                    add(
                        AiAgentData.Account(
                            name = currentAccount.displayName ?: "",
                            email = currentAccount.emailAddress!!,
                        )
                    )
                    accounts.filter {
                        it.email != component.account?.emailAddress
                    }.forEach {
                        add(it)
                    }
                }
                // The page is told to use the org chart when the organization has members,
                // otherwise directory search.
                val userDirectoryProvider = if (component.organizationRepository.hasMembers()) {
                    AiAgentUserDirectoryProvider.OrgChart.value
                } else {
                    AiAgentUserDirectoryProvider.DirectorySearch.value
                }
                // Without a token record, workspaceId falls back to 0 and token to an empty
                // string.
                val config = AiAgentData.Config(
                    mail = currentAccount.emailAddress ?: "",
                    workspaceId = authToken?.workspaceId?.toLong() ?: 0L,
                    token = authToken?.pAccessToken ?: "",
                    environment = environment,
                    accounts = aiAgentAccounts,
                    datePattern = component.appStateManager.dateFormat.value.format,
                    timePattern = component.appStateManager.timeFormat.value.toFormat(component.appStateManager.locale.value),
                    userDirectoryProvider = userDirectoryProvider,
                    locale = component.appStateManager.locale.value
                )
                callback.invoke(main, config.toJson())
            }
        } catch (e: Exception) {
            // Failures are logged and answered with the same empty object as the no-account case.
            LogTimber.wtf(e)
            callback.invoke(main, "{}")
        }
    }
}
