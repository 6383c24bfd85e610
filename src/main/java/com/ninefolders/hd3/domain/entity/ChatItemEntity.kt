/*
 * Plain data holders for a chat message in a room and a chat file.
 */
package com.ninefolders.hd3.domain.entity

data class ChatItemEntity(val id: Long, val roomId: Long, val text: String)

data class ChatFileEntity(val id: Long, val name: String)
