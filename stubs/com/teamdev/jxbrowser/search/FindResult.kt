// Stand-in for JxBrowser's FindResult: the matches of a text search.
package com.teamdev.jxbrowser.search

/** [selectedMatch] counts from 1, and is 0 when nothing matched. */
class FindResult(private val numberOfMatches: Int, private val selectedMatch: Int, val isSearching: Boolean = false) {
    fun numberOfMatches(): Int = numberOfMatches
    fun selectedMatch(): Int = selectedMatch
}
