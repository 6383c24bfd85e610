/*
 * Looks up categories by id in the local store.
 */
package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.CategoryEntity
import so.rework.app.data.LocalStore

class CategoryRepository(private val store: LocalStore) {
    /**
     * Results follow store order, and unknown ids are skipped.
     */
    fun getCategories(ids: List<Long>): List<CategoryEntity> = store.read().categories.filter { it.id in ids }
}
