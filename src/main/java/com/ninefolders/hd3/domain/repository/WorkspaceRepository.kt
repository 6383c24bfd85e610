/*
 * Supplies the workspace provision; getProvision returns null when there is none.
 */
package com.ninefolders.hd3.domain.repository

import com.ninefolders.hd3.domain.entity.ProvisionEntity

interface WorkspaceRepository {
    fun getProvision(): ProvisionEntity?
}
