/*
 * Finds stored folders by id, or by account and type, and maps them to the Folder model.
 */
package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.FolderEntity
import com.ninefolders.hd3.domain.model.virtual.Folder
import so.rework.app.data.LocalStore

class FolderRepository(private val store: LocalStore) {
    fun getFolder(id: Long): Folder? = store.read().folders.firstOrNull { it.id == id }?.toFolder()

    /**
     * When an account has several folders of one type, the first in store order wins; null when
     * none match.
     */
    fun getFolderByType(accountId: Long, type: Int): Folder? =
        store.read().folders.firstOrNull { it.accountId == accountId && it.type == type }?.toFolder()
}

/**
 * Copies id, account, name and type positionally into Folder.
 */
fun FolderEntity.toFolder(): Folder = Folder(id, accountId, displayName, type)
