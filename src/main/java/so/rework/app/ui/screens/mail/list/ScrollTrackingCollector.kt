/*
 * Collects pairs of first visible index and scroll offset and turns each change into an estimated
 * pixel distance. It saves the raw position on the component and reports the index, that distance
 * and the item count. The previous index and offset are kept in shared mutable states and
 * overwritten on each emission, so the next pair is compared against this one.
 */
package so.rework.app.ui.screens.mail.list

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ScrollTrackingCollector(
    private val lazyListState: LazyListState,
    private val component: MailListComponent,
    private val previousFirstVisibleItemIndex: MutableState<Int>,
    private val previousFirstVisibleItemScrollOffset: MutableState<Int>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (newFirstVisibleItemIndex, newFirstVisibleItemScrollOffset) = value
        val change = newFirstVisibleItemIndex - previousFirstVisibleItemIndex.value
        val changeOffset = newFirstVisibleItemScrollOffset - previousFirstVisibleItemScrollOffset.value
        // Scrolled distance is estimated from the size of the first visible item
        val itemHeight = lazyListState.layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0
        // For example, going from item 4 at offset 30 to item 5 at offset 10 with 120 px items
        // gives 1*120 + (10-30) = 100. With no visible item the index part counts as zero.
        val changeVertical = change * itemHeight + changeOffset

        previousFirstVisibleItemIndex.value = newFirstVisibleItemIndex
        previousFirstVisibleItemScrollOffset.value = newFirstVisibleItemScrollOffset

        component.saveScrollPos(newFirstVisibleItemIndex, newFirstVisibleItemScrollOffset)
        component.trackListScroll(
            newFirstVisibleItemIndex,
            changeVertical,
            lazyListState.layoutInfo.totalItemsCount
        )
    }
}
