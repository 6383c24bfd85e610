package com.ninefolders.hd3.domain.model

enum class ToastBarType {
    Message,
    ArchiveOrJunk,
}

enum class ToastActionType {
    Undo,
    ArchiveSetting,
    JunkSetting,
}

/**
 * A toast's button: its label and what it does.
 */
data class ToastAction(val label: String, val action: ToastActionType)

/**
 * With no action, the toast shows no button.
 */
data class ToastBarState(
    val type: ToastBarType,
    val message: String,
    val action: ToastAction? = null,
)

enum class ClearToastType {
    Undo,
    User,
}
