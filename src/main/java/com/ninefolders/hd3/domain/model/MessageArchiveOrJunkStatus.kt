package com.ninefolders.hd3.domain.model

import com.ninefolders.hd3.domain.entity.AccountEntity

/**
 * How moving conversations to their account's archive or junk folder ended. account is the one
 * account of the conversations (null when there is none or several); foundResult names the folder
 * they were moved to; firstResult names the folder that is not set.
 */
sealed class MessageArchiveOrJunkStatus(
    val account: AccountEntity? = null,
    val foundResult: String? = null,
    val firstResult: String? = null,
) {
    /**
     * Only Success counts as OK; ErrorNotSet also carries an account but still fails.
     */
    val isOkResult: Boolean get() = this is Success

    /**
     * Success sets only foundResult and ErrorNotSet sets only firstResult; the other stays null.
     */
    class Success(account: AccountEntity, folderName: String) : MessageArchiveOrJunkStatus(account, foundResult = folderName)

    data object ErrorNoAccount : MessageArchiveOrJunkStatus()

    data object ErrorMultipleAccount : MessageArchiveOrJunkStatus()

    class ErrorNotSet(account: AccountEntity, folderName: String) : MessageArchiveOrJunkStatus(account, firstResult = folderName)
}
