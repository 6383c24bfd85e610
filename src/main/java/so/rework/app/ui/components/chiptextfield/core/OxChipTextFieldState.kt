package so.rework.app.ui.components.chiptextfield.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The chips of a chip text field, as Compose state.
 */
class OxChipTextFieldState<T> {
    var chips: List<T> by mutableStateOf(emptyList())

    fun addChip(chip: T) {
        // Assigns a new list, so readers of the state see the change and recompose.
        chips = chips + chip
    }
}
