package com.ninefolders.hd3.domain.model

import com.rework.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable

/**
 * What the AI agent page is told about the user.
 */
object AiAgentData {
    @Serializable
    data class Account(val name: String, val email: String)

    /**
     * The field names are the keys the agent page reads; renaming one changes the JSON.
     */
    @Serializable
    data class Config(
        val mail: String,
        val workspaceId: Long,
        val token: String,
        val environment: String,
        val accounts: List<Account>,
        val datePattern: String,
        val timePattern: String,
        val userDirectoryProvider: String,
        val locale: String,
    ) {
        fun toJson(): String = jsonWithOption.encodeToString(serializer(), this)
    }
}

/**
 * Where the agent page looks people up: the organization's chart, or the directory search.
 */
enum class AiAgentUserDirectoryProvider(val value: String) {
    /**
     * The page reads value, not the enum name, so renaming a constant does not change the JSON.
     */
    OrgChart("org_chart"),
    DirectorySearch("directory_search"),
}
