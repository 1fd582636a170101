package com.velmebex.common.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Checks the item type and weight a user picked against the limits of that type. */
@HiltViewModel
class CategoryLimitViewModel @Inject constructor(private val repository: CategoryLimitRepository) : ViewModel() {

    val categoryLimit = ResultLiveData<CategoryLimit>()

    fun categoryLimit(body: CategoryLimitBody) {
        viewModelScope.launch {
            categoryLimit.value = ResultSuccess(repository.categoryLimit(body))
        }
    }
}
