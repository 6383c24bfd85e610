/*
 * A suspending helper that tells the given loading delegate to start loading.
 */
package so.rework.app.ui.screens.agent

import so.rework.app.ui.screens.agent.delegate.LoadingDelegate

private suspend fun showEmailStartLoading(loadingDelegate: LoadingDelegate) {
    loadingDelegate.startLoading()
}
