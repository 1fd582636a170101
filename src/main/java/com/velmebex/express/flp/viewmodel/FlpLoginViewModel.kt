package com.velmebex.express.flp.viewmodel

import androidx.lifecycle.ViewModel
import com.velmebex.express.flp.repository.WalletLoginRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The wallet login view model over its repository. */
@HiltViewModel
class FlpLoginViewModel @Inject constructor(private val repository: WalletLoginRepositoryImpl) : ViewModel()
