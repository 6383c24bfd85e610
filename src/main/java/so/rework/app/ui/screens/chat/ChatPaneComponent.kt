/*
 * Declares the chat pane's contract and its default implementation: a single state flow that holds
 * the chat item to show, which is null until showChatItem sets it. Each call replaces the item,
 * and collectors see only the latest value.
 */
package so.rework.app.ui.screens.chat

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.entity.ChatItemEntity
import com.ninefolders.hd3.domain.model.AppPane
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.screens.base.AppPaneComponent
import so.rework.app.ui.screens.base.DefaultAppPaneComponent
import so.rework.app.ui.screens.base.RecentSearchComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.windows.AppRouter

/**
 * The chat pane: shows the chat item it is handed.
 */
interface ChatPaneComponent : AppPaneComponent {
    val chatItem: StateFlow<ChatItemEntity?>

    fun showChatItem(item: ChatItemEntity)
}

class DefaultChatPaneComponent(
    componentContext: ComponentContext,
    appRouter: AppRouter,
    paneType: AppPane,
    toastComponent: ToastComponent,
    private val recentSearchComponent: RecentSearchComponent,
    private val onRequestWindowMinimumWidth: (Int) -> Unit,
) : DefaultAppPaneComponent(componentContext, appRouter, paneType, toastComponent), ChatPaneComponent {
    private val _chatItem = MutableStateFlow<ChatItemEntity?>(null)
    /**
     * This is the mutable flow itself, typed as read-only, so outside callers go through
     * showChatItem.
     */
    override val chatItem: StateFlow<ChatItemEntity?> = _chatItem

    override fun showChatItem(item: ChatItemEntity) {
        // Setting an item equal to the current one emits nothing, because StateFlow skips equal
        // values.
        _chatItem.value = item
    }
}
