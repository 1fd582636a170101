/*
 * Loads the person info through PersonRepository in viewModelScope and exposes the result as
 * read-only LiveData. The page observes getPersonInfoResult() and calls getPersonInfo() to start
 * or repeat the load.
 */
package com.velmebex.express.person.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.person.api.PersonInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import person.PersonRepository
import javax.inject.Inject

/** The personal information page: the signed-in user's email and mobile. */
@HiltViewModel
class PersonViewModel @Inject constructor(private val repository: PersonRepository) : ViewModel() {

    private val personInfoResult = ResultLiveData<PersonInfo>()

    /**
     * Returned as LiveData so that only this view model can set the value.
     */
    fun getPersonInfoResult(): LiveData<SingleResult<PersonInfo>> = personInfoResult

    fun getPersonInfo() {
        // Nothing is emitted until the repository call returns. Each call launches a separate
        // coroutine.
        viewModelScope.launch { personInfoResult.value = repository.getPersonInfo() }
    }
}
