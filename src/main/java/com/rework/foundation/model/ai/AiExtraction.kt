/*
 * Serializable model of what was extracted from a message: lists of tasks and events that default
 * to empty, plus the people involved and a summary. Tasks and events share AiExtractionItem, so a
 * lookup by string id works on either kind.
 */
package com.rework.foundation.model.ai

import kotlinx.serialization.Serializable

/**
 * What the AI service extracted from one message: its tasks and its events.
 */
@Serializable
data class AiExtraction(
    val tasks: List<AiTaskExtraction> = emptyList(),
    val events: List<AiEventExtraction> = emptyList(),
)

/**
 * One extracted item of a message, a task or an event.
 */
sealed interface AiExtractionItem {
    /**
     * A nullable string; AiDashboardId.findItem compares it with the numeric item id turned into
     * text.
     */
    val id: String?
}

@Serializable
data class AiPerson(val name: String? = null, val email: String)

@Serializable
data class AiTaskExtraction(
    override val id: String?,
    val subject: String? = null,
    val dueDate: String? = null,
    val status: String? = null,
    val orgStatus: String? = null,
    val allowEdit: Boolean = true,
    val assignee: List<AiPerson> = emptyList(),
    val isAssignedMe: Boolean = false,
    val overdue: Boolean = false,
) : AiExtractionItem {
    val taskStatus: String? get() = status
    /**
     * This is null both when id is null and when it is not a whole number: "12" gives 12, but "a1"
     * gives null.
     */
    val taskId: Long? get() = id?.toLongOrNull()
}

@Serializable
data class AiEventExtraction(
    override val id: String?,
    val title: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val allDay: Boolean = false,
    val location: String? = null,
    val attendees: List<AiPerson> = emptyList(),
    val status: String? = null,
) : AiExtractionItem

@Serializable
data class AiSummary(
    val topic: String? = null,
    val summary: String? = null,
)
