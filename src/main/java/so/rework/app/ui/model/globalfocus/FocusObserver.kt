package so.rework.app.ui.model.globalfocus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Follows whether a text field of the main window has the keyboard focus, so window shortcuts can
 * leave typing alone.
 */
class FocusObserver {
    /**
     * Starts false and keeps only the last report; nothing counts how many fields have focus.
     */
    private val _textFieldFocused = MutableStateFlow(false)
    /**
     * A read-only view, so only onTextFieldFocusChanged changes it.
     */
    val textFieldFocused: StateFlow<Boolean> = _textFieldFocused.asStateFlow()

    fun onTextFieldFocusChanged(focused: Boolean) {
        _textFieldFocused.value = focused
    }
}
