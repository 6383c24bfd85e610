/*
 * Declares the three repositories an implementation must supply; FindEmailByMessageIdInteractor
 * reads accounts, then messages, then folders through them.
 */
package com.ninefolders.hd3.domain

import so.rework.app.data.repository.AccountRepository
import so.rework.app.data.repository.FolderRepository
import so.rework.app.data.repository.MessageRepository

/**
 * Gives the repositories to the domain's interactors.
 */
interface DomainFactory {
    val accountRepository: AccountRepository
    val messageRepository: MessageRepository
    val folderRepository: FolderRepository
}
