package so.rework.app.ui.screens.agent

import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.getPluralString

/**
 * Where the thread view's email actions report archive and junk results: the pane's alert.
 */
internal fun DefaultAiAgentPaneComponent.getEmailActionCallback() = ArchiveStatusReference(this)

/**
 * Spreads args into getPluralString's format arguments; count only picks the plural form and is
 * not itself inserted into the text.
 */
internal suspend fun PluralStringResource.format(count: Int, args: List<Any>): String =
    getPluralString(this, count, *args.toTypedArray())
