package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.HostAuth
import so.rework.app.data.LocalStore

class AccountRepository(private val store: LocalStore) {
    fun getAccounts(): List<AccountEntity> = store.read().accounts

    /**
     * Each lookup reads the whole store file.
     */
    fun getAccount(id: Long): AccountEntity? = getAccounts().firstOrNull { it.id == id }

    /**
     * The account marked default, else the first one.
     */
    fun getDefaultAccount(): AccountEntity? = getAccounts().let { list -> list.firstOrNull { it.isDefault } ?: list.firstOrNull() }

    fun getWorkspaceAccountOrNull(): AccountEntity? = getAccounts().firstOrNull { it.isWorkspace }

    /**
     * The addresses of one account, or of all accounts for a null id; aliases too when asked.
     */
    fun getAccountEmails(accountId: Long?, includeAlias: Boolean): List<String>? =
        getAccounts().filter { accountId == null || it.id == accountId }.flatMap {
            // Never null here. An unknown id gives an empty list, and addresses are not
            // de-duplicated.
            if (includeAlias) listOf(it.emailAddress) + it.aliases else listOf(it.emailAddress)
        }

    /**
     * The new HostAuth is not attached to the account or stored.
     */
    fun getOrCreateHostAuthRecv(account: AccountEntity): HostAuth = account.hostAuthRecv ?: HostAuth()

    fun saveAccount(account: AccountEntity) {
        // The saved account moves to the end of the list. That changes which account
        // getDefaultAccount falls back to, and which getWorkspaceAccountOrNull finds first.
        store.update { data -> data.copy(accounts = data.accounts.filterNot { it.id == account.id } + account) }
    }
}
