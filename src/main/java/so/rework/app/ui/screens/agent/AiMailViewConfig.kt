/*
 * Bundles an account, folder and conversation into one data class value, giving equality, copy and
 * destructuring.
 */
package so.rework.app.ui.screens.agent

import com.ninefolders.hd3.domain.model.virtual.Account
import com.ninefolders.hd3.domain.model.virtual.Conversation
import com.ninefolders.hd3.domain.model.virtual.Folder

internal data class AiMailViewConfig(
    val account: Account,
    val folder: Folder,
    val conversation: Conversation,
)
