/*
 * Holds the list state as flows and fills it from the conversation repository a page at a time.
 * The folder, search options and order decide what is read. Changing any of them clears the
 * selection and scroll, reloads the first page and asks the view to scroll to the top. Loads run
 * under one mutex on the IO dispatcher.
 */
package so.rework.app.ui.screens.mail.list

import com.arkivanov.decompose.ComponentContext
import com.ninefolders.hd3.domain.entity.MessageEntity
import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.ninefolders.hd3.domain.model.virtual.ConversationItemId
import com.ninefolders.hd3.domain.model.virtual.Folder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import so.rework.app.data.ServiceLocator
import so.rework.app.ui.model.ConversationViewData
import so.rework.app.ui.model.LoadMoreStatus
import so.rework.app.ui.model.email.AdvancedSearchOptions
import so.rework.app.ui.screens.base.BaseComponent
import so.rework.app.ui.screens.mail.list.component.MailListOrder

/**
 * Reads the list from the store a page (PAGE_SIZE) at a time; onOpen shows a selected
 * conversation, or nothing for null.
 */
class DefaultMailListComponent(
    componentContext: ComponentContext,
    private val onOpen: suspend (Conversation?) -> Unit,
) : BaseComponent(componentContext), MailListComponent {
    enum class ScrollMoveState {
        ScrollToTop,
        ScrollToBottom,
        ScrollToNextItem,
        ScrollToPreviousItem,
        ScrollToNextPage,
        ScrollToPreviousPage,
    }

    private val conversationRepository = ServiceLocator.conversationRepository
    private val preferenceRepository = ServiceLocator.preferenceRepository
    /**
     * Serializes page loads and invalidation, so each load appends to the list size it read. Reset
     * goes through onBottomReached and so takes the lock too.
     */
    private val loadMutex = Mutex()
    private var searchOptions: AdvancedSearchOptions? = null

    override val folder = MutableStateFlow<Folder?>(null)
    override val conversations = MutableStateFlow<List<ConversationViewData>>(emptyList())
    override val selectedId = MutableStateFlow<Long?>(null)
    override val order = MutableStateFlow(MailListOrder.NewestFirst)
    override val scrollMove = MutableSharedFlow<ScrollMoveState>(extraBufferCapacity = 8)
    override var scrollPos = 0 to 0
        private set
    override val isScrolled = MutableStateFlow(false)

    /**
     * The id is set before onOpen runs, so the row is marked even while opening suspends.
     */
    override suspend fun onConversationSelected(conv: ConversationViewData) {
        selectedId.value = conv.id
        onOpen(conv.conversation)
    }

    /**
     * With 40 loaded and fromStart false, this reads 20 from offset 40 and appends them; with
     * fromStart it reads from offset 0 and replaces the list. A full page reports More and a
     * shorter one reports End, so a store holding exactly 40 needs one more, empty read to reach
     * End.
     */
    override suspend fun onBottomReached(fromStart: Boolean): LoadMoreStatus = loadMutex.withLock {
        val offset = if (fromStart) 0 else conversations.value.size
        val page = load(offset, PAGE_SIZE)
        conversations.value = (if (fromStart) emptyList() else conversations.value) + page
        if (page.size == PAGE_SIZE) LoadMoreStatus.More else LoadMoreStatus.End
    }

    override fun saveScrollPos(index: Int, offset: Int) {
        scrollPos = index to offset
    }

    /**
     * isScrolled becomes true once the first visible index passes 0; the pixel and count values
     * are not read.
     */
    override fun trackListScroll(firstVisibleIndex: Int, scrolledPixels: Int, totalCount: Int) {
        isScrolled.value = firstVisibleIndex > 0
    }

    /**
     * This method does not suspend, so onOpen(null) is launched on the component's scope after the
     * selection is already cleared.
     */
    override fun onConversationClear() {
        selectedId.value = null
        coroutineScope.launch { onOpen(null) }
    }

    /**
     * Only the highlight moves here; onOpen is not called, so the open thread is not loaded again.
     */
    override fun onSelectByThreadView(convId: ConversationItemId) {
        selectedId.value = convId.conversationId
    }

    override suspend fun changeFolder(folder: Folder) {
        this.folder.value = folder
        searchOptions = null
        reset()
    }

    override suspend fun search(options: AdvancedSearchOptions?) {
        searchOptions = options
        reset()
    }

    override suspend fun changeOrder(order: MailListOrder) {
        this.order.value = order
        reset()
    }

    /**
     * Rereads as many conversations as are loaded, with at least one page: with 45 loaded it reads
     * 45 from offset 0, and with 3 loaded it reads 20.
     */
    override suspend fun invalidate() = loadMutex.withLock {
        conversations.value = load(0, maxOf(conversations.value.size, PAGE_SIZE))
    }

    override suspend fun moveScroll(state: ScrollMoveState) {
        scrollMove.emit(state)
    }

    /**
     * The scroll to top is emitted only after the first page has replaced the list.
     */
    private suspend fun reset() {
        selectedId.value = null
        scrollPos = 0 to 0
        onBottomReached(true)
        scrollMove.emit(ScrollMoveState.ScrollToTop)
    }

    /** A search looks in its own folder, else in the shown one. */
    private suspend fun load(offset: Int, limit: Int): List<ConversationViewData> {
        // With no folder there is nothing to read, so the first page comes back empty and reports
        // End.
        val folder = folder.value ?: return emptyList()
        val options = searchOptions
        // The store is read on the IO dispatcher. The account is always the shown folder's, while
        // the folder id comes from the search's folder when it names one. With no options, every
        // message passes the filter.
        return withContext(Dispatchers.IO) {
            conversationRepository.getConversations(
                accountId = folder.accountId,
                folderId = options?.folder?.folder?.id ?: folder.id,
                byThread = preferenceRepository.organizeByThread,
                newestFirst = order.value == MailListOrder.NewestFirst,
                offset = offset,
                limit = limit,
            ) { options?.matches(it) ?: true }.map { ConversationViewData(it) }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

/**
 * The keyword is in the subject, body or sender; each field asked for matches one of its addresses:
 * contacts (from) the sender or a recipient, senders the sender, to a recipient.
 */
private fun AdvancedSearchOptions.matches(message: MessageEntity): Boolean {
    // An empty criterion list passes. Otherwise one of its addresses must equal a person's email,
    // ignoring case, so a from criterion also accepts a message that only lists that address among
    // its recipients.
    fun List<Address>.meets(people: List<Address>) = isEmpty() || any { a -> people.any { it.email.equals(a.email, true) } }
    // A blank keyword counts as none and does not filter.
    val keyword = keyword?.takeIf { it.isNotBlank() }
    return (keyword == null || listOf(message.subject, message.body, message.from.toString()).any { it.contains(keyword, true) }) &&
        from.meets(listOfNotNull(message.from) + message.to) && sender.meets(listOfNotNull(message.from)) &&
        to.meets(message.to) && (subjectOnly == null || message.subject.contains(subjectOnly, true))
}
