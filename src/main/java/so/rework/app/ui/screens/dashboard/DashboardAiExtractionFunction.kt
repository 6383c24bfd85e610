package so.rework.app.ui.screens.dashboard

import so.rework.app.ui.model.threads.Thread

/**
 * Names the people of a schedule's extraction through the component's user lookup.
 */
internal class SchedulesAiExtractionFunction(private val component: DashboardWebViewComponent) : suspend (String) -> Thread.Address {
    /**
     * Each call resolves one email through findUser, suspending until it returns.
     */
    override suspend fun invoke(email: String): Thread.Address = component.findUser(email)
}

/**
 * The same lookup for the people of tasks.
 */
internal typealias TasksAiExtractionFunction = SchedulesAiExtractionFunction
