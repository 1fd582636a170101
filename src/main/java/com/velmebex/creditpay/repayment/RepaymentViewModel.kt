package com.velmebex.creditpay.repayment

import androidx.lifecycle.ViewModel
import com.velmebex.creditpay.repayment.repayment.RepaymentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The repayment view model over its repository. */
@HiltViewModel
class RepaymentViewModel @Inject constructor(private val repository: RepaymentRepository) : ViewModel()
