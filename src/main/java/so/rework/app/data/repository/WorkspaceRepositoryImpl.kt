/*
 * Answers the workspace repository's provision query from the local store's current data, null
 * when it holds none.
 */
package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.ProvisionEntity
import com.ninefolders.hd3.domain.repository.WorkspaceRepository
import so.rework.app.data.LocalStore

class WorkspaceRepositoryImpl(private val store: LocalStore) : WorkspaceRepository {
    override fun getProvision(): ProvisionEntity? = store.read().provision
}
