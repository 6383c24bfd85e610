package com.rework.foundation.model.ai

/**
 * The status of an extracted task or event. value is how the store and the dashboard page name
 * it; serverValue how the AI service does, null for a status only the app computes.
 */
enum class AiEmailStatus(val value: String, val serverValue: String?) {
    Todo("todo", "todo"),
    Completed("completed", "completed"),
    /**
     * Overdue has no server name: of("overdue") finds it, but its serverValue is null.
     */
    Overdue("overdue", null),
    Ignore("ignore", "ignore");

    fun toDashboardStatus(): String = value

    companion object {
        /**
         * An unknown or null value gives null, not an error.
         */
        fun of(value: String?): AiEmailStatus? = entries.firstOrNull { it.value == value }
    }
}

/**
 * Which extracted items a dashboard list reads: tasks, or events for the calendar.
 */
enum class AiEmailStatusSelector {
    Task,
    Calendar,
}

enum class AiExtractionType {
    Task,
    Event,
    Info,
}
