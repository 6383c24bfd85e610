/*
 * Navigation callbacks for opening a thread, returning to the list, or closing the quick agent.
 */
package so.rework.app.ui.screens.agent

interface PaneHandler {

    suspend fun moveToThread(accountEmail: String, threadId: String)

    fun backToList()

    fun closeQuickAgent()
}
