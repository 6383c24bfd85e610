/*
 * Looks up members by email, in memory first and then in the organization repository, storing each
 * member found.
 */
package so.rework.app.ui.screens.mail.detail.threads

import java.util.concurrent.ConcurrentHashMap
import so.rework.app.data.repository.OrganizationRepository
import so.rework.app.ui.model.threads.Thread

/**
 * Finds users among the organization's members by email, keeping those found.
 */
class UserCacheHandler(private val organizationRepository: OrganizationRepository) {
    private val users = ConcurrentHashMap<String, Thread.Address>()

    /**
     * Keys are lowercased, so 'A@x' and 'a@x' share one entry. A miss is not stored, so the same
     * email asks the repository again next time.
     */
    fun findUser(email: String): Thread.Address? = users[email.lowercase()]
        ?: organizationRepository.findMember(email)?.let { Thread.Address(it.name, it.email) }
            ?.also { users[email.lowercase()] = it }
}
