/*
 * Draws the calendar pane from its component's state flows: a month title, a progress bar while
 * loading, the focus month's events as a clickable list, and the event detail panel on the right
 * when one is set. Clicking an event asks the component for that event's detail by id, and the
 * panel's Close button clears it through closeEventDetail. All times are shown in the system
 * default zone.
 */
package so.rework.app.ui.screens.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import so.rework.app.ui.model.EventId
import so.rework.app.ui.model.calendar.Event

/**
 * Day and month names follow the default locale, and hours use the 24-hour clock.
 */
private val timeFormat = DateTimeFormatter.ofPattern("EEE d MMM, HH:mm")

/**
 * Reads the receiver as epoch milliseconds and formats it in the system default zone.
 */
private fun Long.timeText(): String = timeFormat.format(Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()))

/**
 * The calendar pane: the focus month's events, and beside them the detail of the event shown.
 */
@Composable
fun CalendarPaneView(component: CalendarPaneComponent) {
    val view = component.calendarViewComponent
    // Each flow is collected as Compose state, so a new value redraws the pane.
    val events by view.events.collectAsState()
    val loading by view.loading.collectAsState()
    val detail by component.eventDetail.collectAsState()
    Row(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f).padding(16.dp)) {
            Text(
                YearMonth.from(view.focusDate).format(DateTimeFormatter.ofPattern("MMMM yyyy")),
                style = MaterialTheme.typography.titleLarge,
            )
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The empty text waits for loading to end, so a month that is still loading shows only
            // the bar.
            if (events.isEmpty() && !loading) Text("No events", Modifier.padding(top = 16.dp))
            LazyColumn {
                items(events) { event ->
                    Column(Modifier.fillMaxWidth().clickable { component.showEventDetail(EventId(event.id)) }.padding(8.dp)) {
                        Text(event.title, style = MaterialTheme.typography.titleSmall)
                        Text("${event.startMillis.timeText()} - ${event.endMillis.timeText()}")
                    }
                    HorizontalDivider()
                }
            }
        }
        // With no detail, the list takes the whole row through weight(1f); otherwise the 320 dp
        // panel sits beside it.
        detail?.let { EventDetail(it, component::closeEventDetail) }
    }
}

@Composable
private fun EventDetail(event: Event, onClose: () -> Unit) {
    Column(Modifier.width(320.dp).padding(16.dp)) {
        Text(event.title, style = MaterialTheme.typography.titleLarge)
        Text("Starts: ${event.startMillis.timeText()}")
        Text("Ends: ${event.endMillis.timeText()}")
        event.location?.let { Text("Location: $it") }
        // Remote events name their calendar by id.
        Text(if (event.remote) "Remote calendar ${event.calendarId}" else "Local calendar")
        TextButton(onClick = onClose) { Text("Close") }
    }
}
