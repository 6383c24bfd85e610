package com.rework.foundation.model.ai

/**
 * A reply the AI writes: its content so far and the prompt it writes from.
 */
data class AiReply(val content: List<String>, val prompt: String)
