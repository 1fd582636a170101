package com.velmebex.creditpay.bill

import androidx.lifecycle.ViewModel
import com.velmebex.creditpay.bill.bill.CreditBillRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The credit bill view model over its repository. */
@HiltViewModel
class CreditBillViewModel @Inject constructor(private val repository: CreditBillRepository) : ViewModel()
