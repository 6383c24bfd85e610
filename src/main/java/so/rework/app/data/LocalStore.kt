package so.rework.app.data

import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.entity.CategoryEntity
import com.ninefolders.hd3.domain.entity.FolderEntity
import com.ninefolders.hd3.domain.entity.MessageEntity
import com.ninefolders.hd3.domain.entity.OrganizationMemberEntity
import com.ninefolders.hd3.domain.entity.ProvisionEntity
import java.io.File
import so.rework.app.ui.model.calendar.Event
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Everything the local store holds, as synced.
 */
@Serializable
data class StoreData(
    val accounts: List<AccountEntity> = emptyList(),
    val folders: List<FolderEntity> = emptyList(),
    val messages: List<MessageEntity> = emptyList(),
    val categories: List<CategoryEntity> = emptyList(),
    val members: List<OrganizationMemberEntity> = emptyList(),
    val provision: ProvisionEntity? = null,
    val preferences: Map<String, String> = emptyMap(),
    val calendarEvents: List<Event> = emptyList(),
    val recentSearches: Map<String, List<String>> = emptyMap(),
)

/**
 * The local store: one JSON file that the repositories read and write. A file that is not there
 * is an empty store.
 */
class LocalStore(@Volatile var file: File) {
    /**
     * ignoreUnknownKeys lets a file with keys StoreData doesn't have still load. prettyPrint keeps
     * the file readable.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
    }

    /**
     * read and update lock the same instance, so within this process an update's read, change and
     * write are never interleaved with another update.
     */
    @Synchronized
    fun read(): StoreData = if (file.exists()) json.decodeFromString(file.readText()) else StoreData()

    @Synchronized
    fun update(change: (StoreData) -> StoreData) {
        // The change gets the data as stored now, and its result replaces the whole file.
        val data = change(read())
        // The folders are created on the first write. The file itself need not exist before.
        file.absoluteFile.parentFile?.mkdirs()
        file.writeText(json.encodeToString(StoreData.serializer(), data))
    }

    companion object {
        /**
         * The store's path: the officemail.store system property, else the OFFICEMAIL_STORE
         * environment variable, else ~/.officemail/store.json.
         */
        fun defaultFile(): File {
            // The system property wins over the environment variable.
            val path = System.getProperty("officemail.store") ?: System.getenv("OFFICEMAIL_STORE")
            return if (path != null) File(path) else File(System.getProperty("user.home"), ".officemail/store.json")
        }
    }
}
