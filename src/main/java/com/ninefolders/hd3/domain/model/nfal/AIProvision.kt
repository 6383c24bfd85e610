package com.ninefolders.hd3.domain.model.nfal

import kotlinx.serialization.Serializable

/**
 * What the workspace's AI provision turns on.
 */
@Serializable
data class AIProvision(
    val enableExtraction: Boolean = true,
    val enableAiAgent: Boolean = false,
) {
    companion object {
        /**
         * Extraction on and agent off, the same as an empty provision.
         */
        val default = AIProvision()
    }
}
