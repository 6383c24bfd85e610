package so.rework.app.ui.screens.mail.list

import com.ninefolders.hd3.domain.model.virtual.ConversationItemId
import com.ninefolders.hd3.domain.model.virtual.Folder
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import so.rework.app.ui.model.ConversationViewData
import so.rework.app.ui.model.LoadMoreStatus
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.mail.list.DefaultMailListComponent.ScrollMoveState
import so.rework.app.ui.screens.mail.list.component.MailListOrder

/**
 * The mail list: the conversations of the shown folder (or of the search), a page at a time.
 */
interface MailListComponent {
    val folder: StateFlow<Folder?>
    val conversations: StateFlow<List<ConversationViewData>>
    /**
     * Null when no conversation is selected.
     */
    val selectedId: StateFlow<Long?>
    val order: StateFlow<MailListOrder>
    val scrollMove: SharedFlow<ScrollMoveState>

    /** The first visible item and its offset, as last saved. */
    val scrollPos: Pair<Int, Int>

    /** Whether the list is scrolled away from its top. */
    val isScrolled: StateFlow<Boolean>

    suspend fun onConversationSelected(conv: ConversationViewData)

    /** Loads the next page (the first page again when fromStart); tells whether more are left. */
    suspend fun onBottomReached(fromStart: Boolean): LoadMoreStatus

    fun saveScrollPos(index: Int, offset: Int)

    fun trackListScroll(firstVisibleIndex: Int, scrolledPixels: Int, totalCount: Int)

    /**
     * Clears the selection and tells the pane that nothing is open.
     */
    fun onConversationClear()

    /** Selects the conversation the thread view moved to, without opening it again. */
    fun onSelectByThreadView(convId: ConversationItemId)

    /**
     * Drops the search, clears the selection and scroll position, and loads the first page again.
     */
    suspend fun changeFolder(folder: Folder)

    /** Searches with options, or shows the folder again for null. */
    suspend fun search(options: AdvancedSearchOptions?)

    /**
     * Reloads from the first page in the new order.
     */
    suspend fun changeOrder(order: MailListOrder)

    /** Reads the loaded conversations again from the store. */
    suspend fun invalidate()

    /**
     * Asks the view to move the list. The selection is not changed here.
     */
    suspend fun moveScroll(state: ScrollMoveState)
}
