package com.ninefolders.service.api

import com.ninefolders.hd3.domain.DomainFactory
import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.HostAuth
import com.ninefolders.hd3.domain.entity.NfalToken

/**
 * Refreshes an account's AI service token and stores the new one.
 */
class NFALRefreshTokenUpdater(
    private val account: AccountEntity,
    private val nfalManager: NfalManager,
    private val domainFactory: DomainFactory,
    force: Boolean,
) {
    /**
     * The new token, or null when the account has none to refresh or the service refused.
     */
    fun updateToken(): NfalToken? {
        // With no stored token there is nothing to refresh, and nothing is saved.
        val token = account.hostAuthRecv?.nfalToken ?: return null
        // A refused refresh leaves the stored account as it was.
        val newToken = nfalManager.refreshToken(token) ?: return null
        // Saved before returning, so the next read of the account finds the new token.
        domainFactory.accountRepository.saveAccount(account.copy(hostAuthRecv = HostAuth(newToken)))
        return newToken
    }
}
