/*
 * Maps each ScrollMoveState to an animated scroll of the lazy list or to a focus move. Top and
 * bottom jump to the list ends, page moves are worked out from the items now visible, and item
 * moves go through the FocusManager held in shared state.
 */
package so.rework.app.ui.screens.mail.list

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import so.rework.app.ui.screens.mail.list.DefaultMailListComponent.ScrollMoveState

class ScrollMoveEffect(
    private val lazyListState: LazyListState,
    private val focusManager: MutableState<FocusManager?>
) {
    suspend operator fun invoke(state: ScrollMoveState) {
        when (state) {
            ScrollMoveState.ScrollToTop -> lazyListState.animateScrollToItem(0)
            ScrollMoveState.ScrollToBottom -> {
                // An empty list is held at the top instead of index -1.
                lazyListState.animateScrollToItem((lazyListState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
            }
            ScrollMoveState.ScrollToNextItem -> {
                // Item steps do nothing while the focus manager state is still null.
                focusManager.value?.moveFocus(FocusDirection.Next)
            }
            ScrollMoveState.ScrollToPreviousItem -> {
                focusManager.value?.moveFocus(FocusDirection.Previous)
            }
            ScrollMoveState.ScrollToNextPage -> {
                // The next page starts just after the last visible item; for example, visible
                // items 10 to 17 scroll to 18. Nothing happens when no item is visible.
                lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index?.inc()?.let { nextPageFirstItem ->
                    lazyListState.animateScrollToItem(nextPageFirstItem)
                }
            }
            ScrollMoveState.ScrollToPreviousPage -> {
                val visibleItems = lazyListState.layoutInfo.visibleItemsInfo
                val firstVisibleItem = visibleItems.firstOrNull()
                val lastVisibleItem = visibleItems.lastOrNull()

                if (firstVisibleItem != null && lastVisibleItem != null) {
                    // The page size is the index span of the visible items. For example, visible
                    // items 20 to 27 give 7, so the target is 13; near the top the target is
                    // clamped to 0.
                    val pageSize = lastVisibleItem.index - firstVisibleItem.index
                    val prevPageFirstItem = (firstVisibleItem.index - pageSize).coerceAtLeast(0)
                    lazyListState.animateScrollToItem(prevPageFirstItem)
                }
            }
        }
    }
}
