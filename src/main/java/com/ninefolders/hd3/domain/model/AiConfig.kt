package com.ninefolders.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable

/**
 * What the AI extraction shows: the extraction itself, its summary info, and the tasks of others
 * that the user tracks.
 */
data class AiExtractionConfig(
    val useExtraction: Boolean,
    val useInfo: Boolean,
    val useTracking: Boolean,
)

/**
 * The settings the dashboard page formats with, and the user's own addresses.
 */
@Serializable
data class DashboardConfig(
    val locale: String,
    val dateFormat: String,
    val timeFormat: String,
    val emails: List<String>,
) {
    /**
     * The field names are the JSON keys the dashboard page reads; renaming one changes what it
     * receives.
     */
    fun toJson(): String = jsonWithOption.encodeToString(serializer(), this)
}
