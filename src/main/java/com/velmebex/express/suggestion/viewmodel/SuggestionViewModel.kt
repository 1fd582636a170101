package com.velmebex.express.suggestion.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.core.net.ErrorResult
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.suggestion.ResolveBody
import com.velmebex.express.suggestion.SaveCustomerInquiryBody
import com.velmebex.express.suggestion.SuggestBody
import com.velmebex.express.suggestion.SuggestType
import com.velmebex.express.suggestion.SuggestionListData
import com.velmebex.express.suggestion.SuggestionRepository
import com.velmebex.express.suggestion.TagType
import com.velmebex.express.suggestion.TypeResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Suggestions and complaints: the types to file under (the report types on their own field, as the
 * complaint screen asks them on open), filing one, the user's list, the rating of a reply, and a
 * receiver's report of a parcel not received.
 */
@HiltViewModel
class SuggestionViewModel @Inject constructor(
    private val repository: SuggestionRepository
) : ViewModel() {
    val suggestTagResult = ResultLiveData<TypeResponse>()
    val suggestReportTagResult = ResultLiveData<TypeResponse>()
    val suggestResult = ResultLiveData<ErrorResult>()
    val suggestionListResult = ResultLiveData<SuggestionListData>()
    val suggestResolve = ResultLiveData<Int>()
    val saveCustomerInquiry = ResultLiveData<Any>()

    fun getSuggestTag(body: TagType) {
        viewModelScope.launch {
            suggestTagResult.value = repository.getSuggestTag(body)
        }
    }

    fun getSuggestReportTag(body: TagType) {
        viewModelScope.launch {
            suggestReportTagResult.value = repository.getSuggestTag(body)
        }
    }

    fun addSuggest(body: SuggestBody) {
        viewModelScope.launch {
            suggestResult.value = repository.addSuggest(body)
        }
    }

    /** A page of the user's feedback; with no arguments the first page of suggestions. */
    fun getSuggestionList(body: SuggestType = SuggestType(1, "1")) {
        viewModelScope.launch {
            suggestionListResult.value = repository.getSuggestionList(body)
        }
    }

    fun suggestResolve(body: ResolveBody) {
        viewModelScope.launch {
            suggestResolve.value = repository.suggestResolve(body)
        }
    }

    /** Reports a parcel shown as signed that the receiver never got. */
    fun saveCustomerInquiry(body: SaveCustomerInquiryBody) {
        viewModelScope.launch {
            saveCustomerInquiry.value = repository.saveCustomerInquiry(body)
        }
    }
}
