// Written by hand in place of the Compose resource generator, which Maven lacks.
// Items point into src/main/resources/composeResources/app.officemail.desktop.desktop.generated.resources/:
// strings at byte offset/size of their line in values/strings.commonMain.cvr, drawables whole (-1, -1).
@file:OptIn(InternalResourceApi::class)

package app.officemail.desktop.desktop.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Prefix of every item path built below; it ends in a slash so the sub-paths drawable/ and values/
 * join onto it directly.
 */
private const val MD: String = "composeResources/app.officemail.desktop.desktop.generated.resources/"

/**
 * Res and its three nested objects hold no state; they exist only as receivers for the extension
 * properties below, so callers write Res.string.ok or Res.drawable.chevron_up.
 */
object Res {
    object drawable
    object string
    object plurals
}

/**
 * Builds a drawable whose id is "drawable:" plus the name, with one item under an empty qualifier
 * set, so the same PNG is used whatever the locale or density.
 */
private fun drawable(name: String) =
    DrawableResource("drawable:$name", setOf(ResourceItem(setOf(), "${MD}drawable/$name.png", -1, -1)))

/**
 * The key appears twice, in the "string:" id and as the key itself; every string points at the
 * same cvr file and differs only by offset and size.
 */
private fun string(key: String, offset: Long, size: Long) =
    StringResource("string:$key", key, setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", offset, size)))

/**
 * Works like string, but with the "plurals:" id prefix and a PluralStringResource; plural entries
 * live in the same cvr file as the strings.
 */
private fun plurals(key: String, offset: Long, size: Long) =
    PluralStringResource("plurals:$key", key, setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", offset, size)))

/**
 * Each property is built by lazy on its first read and returns that same object afterwards.
 */
val Res.drawable.chevron_down: DrawableResource by lazy { drawable("chevron_down") }
val Res.drawable.chevron_up: DrawableResource by lazy { drawable("chevron_up") }
val Res.drawable.dock_agent: DrawableResource by lazy { drawable("dock_agent") }
val Res.drawable.dock_ai_dashboard: DrawableResource by lazy { drawable("dock_ai_dashboard") }
val Res.drawable.dock_calendar: DrawableResource by lazy { drawable("dock_calendar") }
val Res.drawable.dock_chat: DrawableResource by lazy { drawable("dock_chat") }
val Res.drawable.dock_contacts: DrawableResource by lazy { drawable("dock_contacts") }
val Res.drawable.dock_email: DrawableResource by lazy { drawable("dock_email") }
val Res.drawable.ic_toolbar_info: DrawableResource by lazy { drawable("ic_toolbar_info") }

/**
 * Offsets rise, and each entry starts one byte after the previous one ends: 0 + 34 = 34, so the
 * next string starts at 35. Changing the length of one line in the cvr file shifts every later
 * offset.
 */
val Res.string.action_move_to: StringResource by lazy { string("action_move_to", 0, 34) }
val Res.string.agent_network_error: StringResource by lazy { string("agent_network_error", 35, 127) }
val Res.string.ai_agent_app: StringResource by lazy { string("ai_agent_app", 163, 32) }
val Res.string.ai_dashboard: StringResource by lazy { string("ai_dashboard", 196, 36) }
val Res.string.dialog_ok: StringResource by lazy { string("dialog_ok", 233, 21) }
val Res.string.error_multiple_account_when_archive: StringResource by lazy { string("error_multiple_account_when_archive", 255, 171) }
val Res.string.error_multiple_account_when_junk: StringResource by lazy { string("error_multiple_account_when_junk", 427, 176) }
val Res.string.error_not_set_archive_folder: StringResource by lazy { string("error_not_set_archive_folder", 604, 92) }
val Res.string.error_not_set_junk_folder: StringResource by lazy { string("error_not_set_junk_folder", 697, 85) }
val Res.string.loading: StringResource by lazy { string("loading", 783, 31) }
val Res.string.message_not_found: StringResource by lazy { string("message_not_found", 815, 113) }
val Res.string.ok: StringResource by lazy { string("ok", 929, 14) }
val Res.string.settings: StringResource by lazy { string("settings", 944, 28) }
val Res.string.view_setting_action: StringResource by lazy { string("view_setting_action", 973, 47) }
val Res.plurals.change_multiple_accounts_dialog_message: PluralStringResource by lazy { plurals("change_multiple_accounts_dialog_message", 1021, 195) }
