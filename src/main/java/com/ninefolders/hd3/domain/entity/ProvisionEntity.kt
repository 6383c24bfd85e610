package com.ninefolders.hd3.domain.entity

import com.ninefolders.hd3.domain.model.nfal.AIProvision
import kotlinx.serialization.Serializable

/**
 * The workspace's provision as the server sent it.
 */
@Serializable
data class ProvisionEntity(
    val aiExtraction: Boolean = true,
    val aiAgent: Boolean = false,
) {
    /**
     * Field for field: aiExtraction becomes enableExtraction and aiAgent becomes enableAiAgent.
     * The defaults match.
     */
    fun toAiProvision(): AIProvision = AIProvision(aiExtraction, aiAgent)
}
