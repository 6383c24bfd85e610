/*
 * A two-argument callback that receives the new and the old configuration and checks whether an
 * old one existed.
 */
package so.rework.app.ui.screens.agent

import kotlin.jvm.functions.Function2

private class CloseThreadViewDismissListener : Function2<Any?, Any?, Unit> {
    override fun invoke(newConfiguration: Any?, oldConfiguration: Any?) {
        val wasActive = oldConfiguration != null
    }
}
