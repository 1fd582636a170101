package com.velmebex.express.email.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import email.EmailRepository
import kotlinx.coroutines.launch
import javax.inject.Inject

/** The e-mail view model over its repository: saves the e-mail the page gives. */
@HiltViewModel
class EmailViewModel @Inject constructor(private val repository: EmailRepository) : ViewModel() {

    val updateResult = ResultLiveData<Any?>()

    fun updateEmail(email: String) {
        viewModelScope.launch { updateResult.value = repository.updateEmail(email) }
    }
}
