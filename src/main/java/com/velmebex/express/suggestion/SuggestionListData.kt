package com.velmebex.express.suggestion

/**
 * A page of suggestions or complaints; data is the same rows as list.
 */
class SuggestionListData(
    val list: List<SuggestionItem>?,
    private val current_page: Int,
    val total: Int
) {
    val data: List<SuggestionItem>
        get() = list ?: emptyList()

    fun getCurrentPage(): Int = current_page
}
