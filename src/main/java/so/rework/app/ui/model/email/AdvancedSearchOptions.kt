package so.rework.app.ui.model.email

import com.ninefolders.hd3.domain.entity.values.Address
import com.ninefolders.hd3.domain.model.SuggestionItem
import com.ninefolders.hd3.domain.model.search.SearchKeyword
import com.ninefolders.hd3.domain.model.search.SearchSyntaxType
import com.ninefolders.hd3.domain.model.virtual.NavigationFolder

/**
 * What a mail search asks for: a keyword and the fields it must match, in folder (null: the folder
 * shown).
 */
data class AdvancedSearchOptions(
    val keyword: String? = null,
    val folder: NavigationFolder? = null,
    val from: List<Address> = emptyList(),
    val sender: List<Address> = emptyList(),
    val to: List<Address> = emptyList(),
    val subjectOnly: String? = null,
) {
    /** The same folder, nothing else asked for. */
    fun toClear(): AdvancedSearchOptions = AdvancedSearchOptions(folder = folder)

    /** The fields asked for, one item each: Contact for from, Sender, To and Subject. */
    fun toSearchSyntaxItems(): List<SuggestionItem> {
        // The text shown is the address's name, or its email when it has none; the value searched
        // is always the email.
        fun items(type: SearchSyntaxType, list: List<Address>) =
            list.map { SuggestionItem(type, SearchKeyword(it.name ?: it.email, it.email)) }
        // Order: from, sender, to, then subject; a null subjectOnly adds nothing, and keyword
        // gives no item.
        return items(SearchSyntaxType.Contact, from) + items(SearchSyntaxType.Sender, sender) +
            items(SearchSyntaxType.To, to) +
            listOfNotNull(subjectOnly?.let { SuggestionItem(SearchSyntaxType.Subject, SearchKeyword(it, it)) })
    }
}
