/*
 * Checks that LocalStore keeps its data in a JSON file shared by repositories. A path whose file
 * and parent folder do not exist yet reads as an empty store. Data written through one LocalStore
 * instance is read back by a new instance over the same path, both for accounts and for the
 * dashboard filter preference.
 */
package so.rework.app.data

import com.ninefolders.hd3.domain.entity.AccountEntity
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import so.rework.app.data.repository.AccountRepository
import so.rework.app.data.repository.PreferenceRepository

class LocalStoreTest {
    /**
     * Each test instance gets a new temp directory, and the "sub" folder inside it does not exist
     * yet, so the first save has to create it.
     */
    private val file = File(Files.createTempDirectory("store").toFile(), "sub/store.json")

    @Test
    fun missingFileIsAnEmptyStore() {
        val repository = AccountRepository(LocalStore(file))
        assertTrue(repository.getAccounts().isEmpty())
        assertNull(repository.getDefaultAccount())
        assertEquals("", PreferenceRepository(LocalStore(file)).getDashboardFilters())
    }

    @Test
    fun whatOneRepositoryWritesAnotherReadsBackFromTheFile() {
        // Each step builds a new LocalStore over the same path. The second save must therefore
        // keep the first account, and the preference write must keep both accounts.
        AccountRepository(LocalStore(file)).saveAccount(AccountEntity(1, "a@example.com"))
        AccountRepository(LocalStore(file)).saveAccount(AccountEntity(2, "b@example.com", isDefault = true))
        PreferenceRepository(LocalStore(file)).setDashboardFilters("{\"statuses\":[]}")

        val reader = AccountRepository(LocalStore(file))
        assertEquals(listOf(1L, 2L), reader.getAccounts().map { it.id })
        assertEquals(2L, reader.getDefaultAccount()?.id)
        // With these arguments the emails are expected in the order the accounts were saved.
        assertEquals(listOf("a@example.com", "b@example.com"), reader.getAccountEmails(null, false))
        assertEquals("{\"statuses\":[]}", PreferenceRepository(LocalStore(file)).getDashboardFilters())
    }
}
