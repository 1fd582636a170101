package com.velmebex.creditpay.authentication

import androidx.lifecycle.ViewModel
import com.velmebex.creditpay.authentication.image.CreditImageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The credit authentication image view model over its repository. */
@HiltViewModel
class ImageViewModel @Inject constructor(private val repository: CreditImageRepository) : ViewModel()
