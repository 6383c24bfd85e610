package com.ninefolders.hd3.domain.model

import com.ninefolders.hd3.domain.model.search.SearchKeyword
import com.ninefolders.hd3.domain.model.search.SearchSyntaxType

/**
 * One search term: a recent search the search bar suggests, or a field of an advanced search.
 */
data class SuggestionItem(val type: SearchSyntaxType, val keyword: SearchKeyword)
