package com.velmebex.express.email.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import email.EmailRepository
import javax.inject.Inject

/** The e-mail view model over its repository. */
@HiltViewModel
class EmailViewModel @Inject constructor(private val repository: EmailRepository) : ViewModel()
