package so.rework.app.data.manager

import com.ninefolders.hd3.domain.model.analytics.AnalyticsAction

/**
 * Keeps the analytics the app reports, in order, and logs them.
 */
class AnalyticsManager {
    /**
     * Holds both AnalyticsAction entries and (name, json) pairs, so readers must check each
     * entry's type.
     */
    val events = java.util.Collections.synchronizedList(mutableListOf<Any>())

    fun tracking(action: AnalyticsAction) {
        events.add(action)
        System.err.println("analytics: $action")
    }

    /**
     * An event a web page reports, with its JSON.
     */
    fun reportEvent(eventName: String, json: String) {
        events.add(eventName to json)
        System.err.println("analytics: $eventName $json")
    }
}
