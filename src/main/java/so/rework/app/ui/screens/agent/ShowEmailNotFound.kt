/*
 * A suspending helper that tells the given loading delegate to show its not-found state.
 */
package so.rework.app.ui.screens.agent

import so.rework.app.ui.screens.agent.delegate.LoadingDelegate

private suspend fun showEmailNotFound(loadingDelegate: LoadingDelegate) {
    loadingDelegate.showNotFound()
}
