package com.ninefolders.hd3.domain.model.virtual

/**
 * A mail folder as the screens show it; type is its mailbox type.
 */
data class Folder(
    val id: Long,
    val accountId: Long,
    val displayName: String,
    val type: Int,
)

/**
 * A folder as the navigation lists it.
 */
data class NavigationFolder(val folder: Folder)
