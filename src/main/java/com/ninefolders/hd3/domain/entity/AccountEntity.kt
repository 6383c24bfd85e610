package com.ninefolders.hd3.domain.entity

import kotlinx.serialization.Serializable

/**
 * A mail account as the local store keeps it. The workspace account is the one the AI services
 * of the workspace answer for.
 */
@Serializable
data class AccountEntity(
    val id: Long,
    val emailAddress: String,
    val displayName: String = emailAddress,
    val aliases: List<String> = emptyList(),
    val isDefault: Boolean = false,
    val isWorkspace: Boolean = false,
    val stageUser: Boolean = false,
    val isTestBedDomain: Boolean = false,
    val hostAuthRecv: HostAuth? = null,
) {
    /**
     * This returns stageUser as it is, so the function and the field always agree.
     */
    fun isStageUser(): Boolean = stageUser
}
