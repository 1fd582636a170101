package com.velmebex.express.parcel.query.viewmodel

import androidx.lifecycle.ViewModel
import com.velmebex.express.parcel.query.repository.ParcelQueryRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The parcel query view model over its repository. */
@HiltViewModel
class ParcelQueryViewModel @Inject constructor(private val repository: ParcelQueryRepositoryImpl) : ViewModel()
