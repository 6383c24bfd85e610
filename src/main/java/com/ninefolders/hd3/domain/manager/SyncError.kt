package com.ninefolders.hd3.domain.manager

/**
 * A sync failure of one account, as the main window lists it.
 */
data class SyncError(val accountId: Long, val message: String)
