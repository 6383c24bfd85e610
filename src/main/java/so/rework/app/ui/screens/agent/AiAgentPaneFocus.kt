/*
 * Moves focus to the given requester, and logs any exception the request raises instead of
 * throwing it.
 */
package so.rework.app.ui.screens.agent

import androidx.compose.ui.focus.FocusRequester

import com.ninefolders.hd3.LogTimber

class AiAgentPaneFocus(
    private val focusRequester: FocusRequester
) {
    fun request() {
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
            LogTimber.wtf(e)
        }
    }
}
