/*
 * Reads the organization's members from the store on every call.
 */
package so.rework.app.data.repository

import com.ninefolders.hd3.domain.entity.OrganizationMemberEntity
import so.rework.app.data.LocalStore

/**
 * The members of the workspace's organization.
 */
class OrganizationRepository(private val store: LocalStore) {
    fun getMembers(): List<OrganizationMemberEntity> = store.read().members

    fun hasMembers(): Boolean = getMembers().isNotEmpty()

    fun findMember(email: String): OrganizationMemberEntity? = getMembers().firstOrNull { it.email.equals(email, true) }
}
