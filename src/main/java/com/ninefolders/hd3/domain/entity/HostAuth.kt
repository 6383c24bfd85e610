package com.ninefolders.hd3.domain.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account's token for the workspace's AI service.
 */
@Serializable
data class NfalToken(val workspaceId: Long, val pAccessToken: String, val refreshToken: String)

/**
 * How an account signs in to its servers; it holds the AI service token.
 */
@Serializable
class HostAuth(@SerialName("nfalToken") private var token: NfalToken? = null) {
    /**
     * Read-only outside the class; the token changes only through setNfalToken, and its JSON key
     * stays nfalToken.
     */
    val nfalToken: NfalToken? get() = token

    fun setNfalToken(value: NfalToken) {
        token = value
    }
}
