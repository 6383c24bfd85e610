/*
 * Holds app-wide state as MutableStateFlows that screens collect. The locale starts from the JVM
 * default and the formats from fixed defaults. The accounts are read from the repository at
 * construction and again on each reloadAccounts call.
 */
package so.rework.app.data.manager

import com.ninefolders.hd3.domain.manager.SyncError
import com.ninefolders.hd3.domain.mapper.toUiMapper
import com.ninefolders.hd3.domain.model.DateFormatOption
import com.ninefolders.hd3.domain.model.TimeFormatOption
import com.ninefolders.hd3.domain.model.virtual.Account
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import so.rework.app.data.repository.AccountRepository

/**
 * App-wide state the screens follow: locale, date and time formats, the accounts and sync errors.
 */
class AppStateManager(private val accountRepository: AccountRepository) {
    val locale = MutableStateFlow(Locale.getDefault().toLanguageTag())
    val dateFormat = MutableStateFlow(DateFormatOption.YearMonthDay)
    val timeFormat = MutableStateFlow(TimeFormatOption.System)
    /**
     * Replaced as a whole list on each reload; nothing here watches the store for changes.
     */
    val accounts = MutableStateFlow<List<Account>>(emptyList())
    val notifySyncError = MutableStateFlow<List<SyncError>>(emptyList())

    init {
        reloadAccounts()
    }

    /**
     * Call this after accounts change in the store, or collectors keep the old list.
     */
    fun reloadAccounts() {
        accounts.value = accountRepository.getAccounts().map { it.toUiMapper() }
    }
}
