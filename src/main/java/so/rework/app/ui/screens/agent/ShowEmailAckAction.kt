/*
 * Declares a file-private suspend function with no parameters and an empty body.
 */
package so.rework.app.ui.screens.agent

private suspend fun showEmailAckAction() {
}
