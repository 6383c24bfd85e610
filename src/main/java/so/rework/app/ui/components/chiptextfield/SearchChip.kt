package so.rework.app.ui.components.chiptextfield

import com.ninefolders.hd3.domain.model.search.SearchSyntaxType

/**
 * A chip of the search field: a field of the search (syntaxType) with its text as shown and the
 * value searched (data).
 */
data class SearchChip(val text: String, val data: String, val syntaxType: SearchSyntaxType)
