package com.velmebex.creditpay.repayment.record

import androidx.lifecycle.ViewModel
import com.velmebex.creditpay.repayment.record.record.RecordRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The repayment record view model over its repository. */
@HiltViewModel
class RecordViewModel @Inject constructor(private val repository: RecordRepository) : ViewModel()
