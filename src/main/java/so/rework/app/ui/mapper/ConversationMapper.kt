/*
 * Pairs a conversation with its categories as the thread view's model.
 */
package so.rework.app.ui.mapper

import com.ninefolders.hd3.domain.model.virtual.Category
import com.ninefolders.hd3.domain.model.virtual.Conversation
import so.rework.app.ui.model.ThreadView

fun Conversation.toView(categories: List<Category>): ThreadView = ThreadView(this, categories)
