/*
 * Suspending callable that calls onBottomReached(false) and writes the returned LoadMoreStatus
 * into the caller's mutable state for readers to see.
 */
package so.rework.app.ui.screens.mail.list

import androidx.compose.runtime.MutableState
import so.rework.app.ui.model.LoadMoreStatus

class LoadMoreEffect(
    private val component: MailListComponent,
    private val loadMoreStatus: MutableState<LoadMoreStatus>
) {
    suspend operator fun invoke() {
        val status = component.onBottomReached(false)
        loadMoreStatus.value = status
    }
}
