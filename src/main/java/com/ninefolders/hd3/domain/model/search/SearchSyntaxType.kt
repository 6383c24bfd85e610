package com.ninefolders.hd3.domain.model.search

/**
 * What a search term looks in: the plain keyword, or one field of the mail.
 */
enum class SearchSyntaxType {
    /**
     * Keyword searches the plain keyword; each other type limits the term to one field.
     */
    Keyword,
    Contact,
    Sender,
    To,
    Subject,
}

/**
 * A search term as shown (display) and as searched (data).
 */
data class SearchKeyword(val display: String, val data: String)
