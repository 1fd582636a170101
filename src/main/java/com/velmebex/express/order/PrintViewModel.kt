package com.velmebex.express.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmebex.express.network.result.ResultLiveData
import com.velmebex.express.network.result.ResultSuccess
import com.velmebex.express.printer.print.PrintReportData
import com.velmebex.express.printer.print.PrintRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The label print view model over its repository: reports the printer a label was printed on. */
@HiltViewModel
class PrintViewModel @Inject constructor(private val repository: PrintRepository) : ViewModel() {
    val printReport = ResultLiveData<Any>()

    fun printReport(body: PrintReportData) {
        viewModelScope.launch { printReport.value = ResultSuccess(repository.printReport(body)) }
    }
}
