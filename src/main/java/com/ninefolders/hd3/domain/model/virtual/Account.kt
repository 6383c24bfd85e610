package com.ninefolders.hd3.domain.model.virtual

/**
 * An account as the screens show it.
 */
data class Account(
    val id: Long,
    val emailAddress: String,
    val displayName: String,
    val emailWithAlias: List<String>,
) {
    /**
     * Its address and alias list are empty; only the id and name set it apart.
     */
    companion object {
        /**
         * All accounts together, as the unified mailboxes show them.
         */
        val unifiedAccount = Account(268435456L, "", "All accounts", emptyList())
    }
}
