package com.ninefolders.hd3.data.interactor.message

import com.ninefolders.hd3.LogTimber
import com.ninefolders.hd3.domain.DomainFactory
import com.ninefolders.hd3.domain.model.message.FindMessageResult
import com.ninefolders.hd3.domain.model.message.FindMessageStatus

/**
 * Finds a message by its Message-ID in the accounts of the ACL emails, or in every account when
 * none of them is an account here, and tells whether it lies in a trash folder.
 */
class FindEmailByMessageIdInteractor(private val factory: DomainFactory) {
    operator fun invoke(aclEmails: List<String>, messageId: String): FindMessageResult {
        // A blank id returns Invalid before any repository is called.
        if (messageId.isBlank()) return FindMessageResult.Failure(FindMessageStatus.Invalid)
        return try {
            val accounts = factory.accountRepository.getAccounts()
            val aclAccounts = accounts.filter { account ->
                (account.aliases + account.emailAddress).any { email -> aclEmails.any { it.equals(email, true) } }
            }
            // When no account matches, for example an ACL of outside addresses only, every account
            // is searched.
            val accountIds = aclAccounts.ifEmpty { accounts }.map { it.id }.toSet()
            val message = factory.messageRepository.getMessageByMessageId(messageId, accountIds)
                ?: return FindMessageResult.Failure(FindMessageStatus.NotFound)
            // Type 3 is the trash type; a missing folder counts as not in trash.
            val inTrash = factory.folderRepository.getFolder(message.mailboxKey)?.type == 3
            FindMessageResult.Success(message.id, if (inTrash) FindMessageStatus.FoundInTrash else FindMessageStatus.Found)
        } catch (e: Exception) {
            LogTimber.wtf(e)
            FindMessageResult.Failure(FindMessageStatus.Failed)
        }
    }
}
