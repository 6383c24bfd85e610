package com.ninefolders.hd3.domain.model.dashboard

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable

/**
 * The dashboard page's filter: the inbox categories and the task statuses it shows; an empty list
 * filters nothing.
 */
@Serializable
data class AiDashboardFilter(
    val categories: List<String> = emptyList(),
    val statuses: List<String> = emptyList(),
) {
    /**
     * Missing keys give empty lists, so "{}" gives a filter of nothing rather than null.
     */
    companion object {
        /**
         * The filter of the page's JSON; null (no filter) for an empty or unreadable one.
         */
        fun create(filter: String): AiDashboardFilter? =
            runCatching { jsonWithOption.decodeFromString(serializer(), filter) }.getOrNull()
    }
}
