package so.rework.app.ui.model.selection

/**
 * The conversations selected in a list; a screen that shows one conversation has none.
 */
class ConversationSelectionSet
