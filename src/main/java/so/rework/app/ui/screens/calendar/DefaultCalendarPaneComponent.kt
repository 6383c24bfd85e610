/*
 * Wires the calendar pane to its child view component, which does all the loading; the pane only
 * decides when loads run and with which flags, and it keeps the shown event's detail in its own
 * state flow. Resume signals pass through a conflated channel and a debounce before they reach
 * DebouncedResumeCollector, so a burst of resumes arrives as one.
 */
package so.rework.app.ui.screens.calendar

import android.util.Log
import app.officemail.desktop.webview.WebViewEngine
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.childContext
import com.arkivanov.essenty.lifecycle.doOnResume
import com.ninefolders.hd3.domain.model.AppPane
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.calendar.Event
import so.rework.app.ui.screens.base.DefaultAppPaneComponent
import so.rework.app.ui.screens.base.component.ToastComponent
import so.rework.app.ui.screens.calendar.views.DefaultCalendarViewComponent
import so.rework.app.ui.windows.AppRouter

/**
 * The calendar pane. It loads the focus month on open, shows firstEventId's detail when given,
 * syncs (a forced remote refresh) on each debounced resume and reloads the local events when
 * activated.
 */
@OptIn(FlowPreview::class)
class DefaultCalendarPaneComponent(
    componentContext: ComponentContext,
    webViewEngine: WebViewEngine,
    appRouter: AppRouter,
    firstEventId: EventId?,
    paneType: AppPane,
    toastComponent: ToastComponent,
) : DefaultAppPaneComponent(componentContext, appRouter, paneType, toastComponent), CalendarPaneComponent {
    /**
     * The child gets its own context keyed calendarView, so its lifecycle follows this pane's.
     */
    override val calendarViewComponent = DefaultCalendarViewComponent(childContext("calendarView"))

    private val _eventDetail = MutableStateFlow<Event?>(null)
    override val eventDetail: StateFlow<Event?> = _eventDetail.asStateFlow()

    /**
     * CONFLATED keeps only the latest unread signal, so trySend never has to suspend while the
     * channel is open.
     */
    private val resumes = Channel<Unit>(Channel.CONFLATED)

    init {
        // The first load runs at construction, before any resume.
        calendarViewComponent.loadEvents()
        firstEventId?.let(::showEventDetail)

        lifecycle.doOnResume { resumes.trySend(Unit) }
        coroutineScope.launch {
            // When resumes come less than 300 ms apart, only the last one reaches the collector.
            resumes.receiveAsFlow().debounce(RESUME_DEBOUNCE_MILLIS).collect(DebouncedResumeCollector(this@DefaultCalendarPaneComponent))
        }
    }

    fun onSyncNow() {
        Log.d(TAG, "sync now")
        // refreshRemote is the only path shown here that forces the server; activation never sets
        // it.
        calendarViewComponent.loadEvents(refreshRemote = true)
    }

    override fun onActivated() {
        // On each activation the events are reloaded with refreshOnlyLocal, unlike the forced
        // reload in onSyncNow.
        calendarViewComponent.loadEvents(refreshOnlyLocal = true)
    }

    override fun showEventDetail(eventId: EventId) {
        coroutineScope.launch {
            // The store read runs on the IO dispatcher; if getEvent gives null, the panel is
            // hidden.
            _eventDetail.value = withContext(Dispatchers.IO) { calendarViewComponent.calendarProvider.getEvent(eventId.id) }
        }
    }

    override fun closeEventDetail() {
        _eventDetail.value = null
    }

    companion object {
        const val TAG = "CalendarPane"
        private const val RESUME_DEBOUNCE_MILLIS = 300L
    }
}
