/*
 * Requests focus on the given requester only while delayShow is true, and logs any exception from
 * the request instead of throwing it.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.ninefolders.hd3.LogTimber

class AiAgentPaneDelayedFocus(
    private val focusRequester: FocusRequester,
    private val delayShow: State<Boolean>
) {
    fun request() {
        try {
            if (delayShow.value) {
                focusRequester.requestFocus()
            }
        } catch (e: Exception) {
            LogTimber.wtf(e)
        }
    }
}
