package com.velmebex.creditpay.authentication

import androidx.lifecycle.ViewModel
import com.velmebex.creditpay.login.OpenLoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The credit-pay open login view model over its repository. */
@HiltViewModel
class OpenLoginViewModel @Inject constructor(private val repository: OpenLoginRepository) : ViewModel()
