package com.ninefolders.hd3.domain.dashboard

import com.rework.foundation.extension.jsonWithOption
import com.rework.foundation.model.ai.AiExtraction
import com.rework.foundation.model.ai.AiExtractionItem
import com.rework.foundation.model.ai.AiExtractionType
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * One task or event of a message's extraction, as the dashboard page names it: "task:12:3" is
 * task 3 of message 12.
 */
data class AiDashboardId(val emailId: Long, val itemId: Long, val type: AiExtractionType) {
    /**
     * The result is read back by create: Task, email 12, item 3 gives "task:12:3".
     */
    fun toWeb(): String = "${type.name.lowercase()}:$emailId:$itemId"

    fun findItem(aiExtraction: AiExtraction?): AiExtractionItem? = when (type) {
        // Extracted ids are strings, so they are compared as text: an id of "03" never matches
        // itemId 3.
        AiExtractionType.Task -> aiExtraction?.tasks?.firstOrNull { it.id == itemId.toString() }
        AiExtractionType.Event -> aiExtraction?.events?.firstOrNull { it.id == itemId.toString() }
        // Info items are never looked up, so the result is always null.
        AiExtractionType.Info -> null
    }

    companion object {
        /**
         * Parses a page id; anything else throws IllegalArgumentException.
         */
        fun create(webId: String): AiDashboardId {
            // split always returns at least one part, so parts[0] is safe even for an empty id.
            val parts = webId.split(":")
            val type = AiExtractionType.entries.firstOrNull { it.name.lowercase() == parts[0] }
            // Ids that are not numbers throw NumberFormatException from toLong, which is also an
            // IllegalArgumentException.
            require(parts.size == 3 && type != null) { "bad dashboard id: $webId" }
            return AiDashboardId(parts[1].toLong(), parts[2].toLong(), type)
        }
    }
}

/**
 * The outcome of one item of a batch change, as the page reads it.
 */
@Serializable
data class AiDashboardResult(val id: String, val success: Boolean, val error: String?) {
    companion object {
        /**
         * The page gets one JSON array, e.g. [{"id":"task:12:3","success":true,"error":null}].
         */
        fun toJson(items: List<AiDashboardResult>): String =
            jsonWithOption.encodeToString(ListSerializer(serializer()), items)
    }
}
