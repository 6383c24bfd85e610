/*
 * Closes the component's thread view, always passing true to closeThreadView.
 */
package so.rework.app.ui.screens.agent

internal fun DefaultAiAgentPaneComponent.closeThreadViewFromLoadWebView() = closeThreadView(true)
