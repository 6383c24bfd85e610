package com.ninefolders.hd3.domain.model

import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle
import java.time.chrono.IsoChronology
import java.util.Locale

/**
 * The date format the user chose; format is its pattern.
 */
enum class DateFormatOption(val format: String) {
    /**
     * In these patterns MM is the month and mm the minute; yyyy-MM-dd gives 2026-12-15.
     */
    YearMonthDay("yyyy-MM-dd"),
    MonthDayYear("MM/dd/yyyy"),
    DayMonthYear("dd/MM/yyyy"),
}

/**
 * The time format the user chose; System follows the locale.
 */
enum class TimeFormatOption {
    System,
    Hour12,
    Hour24;

    fun toFormat(locale: String): String = when (this) {
        Hour12 -> "h:mm a"
        Hour24 -> "HH:mm"
        // A null date style asks for the time part only.
        System -> DateTimeFormatterBuilder.getLocalizedDateTimePattern(
            null, FormatStyle.SHORT, IsoChronology.INSTANCE, Locale.forLanguageTag(locale)
        )
    }
}
