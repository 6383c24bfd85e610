/*
 * Holds the dev tools dialog's address text in Compose state and draws it as a single-line field;
 * editText is public, so code outside the field can read what was typed.
 */
package so.rework.app.ui.screens.base.view.dialog

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import so.rework.app.ui.model.DialogAdditionalView

/**
 * The address field of the dev tools dialog.
 */
class DevToolsView : DialogAdditionalView {
    /**
     * Starts empty, and each edit replaces the whole value.
     */
    val editText = mutableStateOf("")

    @Composable
    override fun Content() {
        OutlinedTextField(
            value = editText.value,
            onValueChange = { editText.value = it },
            singleLine = true,
            label = { Text("Address") },
        )
    }
}
