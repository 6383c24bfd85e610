package com.ninefolders.hd3.domain.manager

import java.util.Locale
import org.joda.time.DateTime
import so.rework.app.data.manager.AppStateManager

/**
 * Formats times as the user chose, in the app's date and time formats.
 */
class DateTimeController(private val appStateManager: AppStateManager) {
    fun getTimeFormat(millis: Long): String = format(millis, timePattern())

    /** The date, with the time unless the event lasts all day. */
    fun getDateTimeFormat(millis: Long, allDay: Boolean): String {
        val date = appStateManager.dateFormat.value.format
        // With a date of "yyyy-MM-dd" and Hour24, the pattern is "yyyy-MM-dd HH:mm".
        return format(millis, if (allDay) date else "$date ${timePattern()}")
    }

    /**
     * Under System the locale's short time pattern is used, so a change of locale changes the
     * pattern too.
     */
    private fun timePattern() = appStateManager.timeFormat.value.toFormat(appStateManager.locale.value)

    /**
     * Times are shown in Joda's default zone; the locale sets only localized text such as AM/PM.
     */
    private fun format(millis: Long, pattern: String): String =
        DateTime(millis).toString(pattern, Locale.forLanguageTag(appStateManager.locale.value))
}
