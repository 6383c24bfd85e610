/*
 * Holds one chat room id; equal ids make equal configs.
 */
package so.rework.app.ui.screens.chat

data class ChatDetailsConfig(val roomId: Long)
