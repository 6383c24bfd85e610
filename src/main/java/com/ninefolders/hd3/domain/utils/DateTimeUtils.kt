package com.ninefolders.hd3.domain.utils

import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Reads the ISO dates of AI extractions ("2026-12-15" or "2026-12-15T10:00:00+09:00") in the
 * local time zone.
 */
object DateTimeUtils {
    /** The local date as yyyy-MM-dd, null for a missing or unreadable date. */
    fun convertToDate(value: String?): String? =
        if (value.isNullOrEmpty()) null else runCatching { DateTime(value).toString("yyyy-MM-dd") }.getOrNull()

    /** The time in milliseconds, -1 for a missing or unreadable date. */
    fun convertToTime(value: String?): Long =
        if (value.isNullOrEmpty()) -1L else runCatching { DateTime(value).millis }.getOrDefault(-1L)

    /**
     * Uses the given zone, not the default one, so one instant can fall on two dates, e.g. late
     * evening UTC is the next morning in Tokyo.
     */
    fun millisToDate(millis: Long, timeZone: TimeZone): String? =
        DateTime(millis, DateTimeZone.forTimeZone(timeZone)).toString("yyyy-MM-dd")
}
