package so.rework.app.data.manager

import com.ninefolders.hd3.domain.model.eventbus.EventNotification
import so.rework.app.ui.utils.EventBus

/**
 * Posts data changes to the event bus.
 */
class AppChangeNotifier {
    fun notifyAiExtractionChange() {
        // AiTaskChanged is the one notification sent for any extraction change.
        EventBus.post(EventNotification.AiTaskChanged)
    }
}
