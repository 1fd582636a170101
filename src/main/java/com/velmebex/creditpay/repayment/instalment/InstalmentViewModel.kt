package com.velmebex.creditpay.repayment.instalment

import androidx.lifecycle.ViewModel
import com.velmebex.creditpay.repayment.instalment.instalment.InstalmentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The instalment view model over its repository. */
@HiltViewModel
class InstalmentViewModel @Inject constructor(private val repository: InstalmentRepository) : ViewModel()
