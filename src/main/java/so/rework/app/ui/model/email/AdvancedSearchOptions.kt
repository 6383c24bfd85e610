package so.rework.app.ui.model.email

import com.ninefolders.hd3.domain.model.virtual.NavigationFolder

/**
 * What a mail search asks for.
 */
data class AdvancedSearchOptions(
    val keyword: String = "",
    val folder: NavigationFolder? = null,
)
