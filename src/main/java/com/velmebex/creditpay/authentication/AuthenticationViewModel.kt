package com.velmebex.creditpay.authentication

import androidx.lifecycle.ViewModel
import com.velmebex.creditpay.authentication.credit.CreditRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The credit authentication view model over its repository. */
@HiltViewModel
class AuthenticationViewModel @Inject constructor(private val repository: CreditRepository) : ViewModel()
