package so.rework.app.ui.screens.calendar.manager

/**
 * The key of one events query: the period it loads.
 */
data class QueryKey(val periodKey: String)
