/*
 * Maps a stored account to its screen form; emailWithAlias lists the primary address first, then
 * the aliases.
 */
package com.ninefolders.hd3.domain.mapper

import com.ninefolders.hd3.domain.entity.AccountEntity
import com.ninefolders.hd3.domain.model.virtual.Account

fun AccountEntity.toUiMapper(): Account =
    Account(id, emailAddress, displayName, listOf(emailAddress) + aliases)
