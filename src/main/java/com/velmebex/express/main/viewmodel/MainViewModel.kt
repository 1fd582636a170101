package com.velmebex.express.main.viewmodel

import androidx.lifecycle.ViewModel
import com.velmebex.problem.shipment.impl.ProblemShipmentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import radar.RadarRepository

/** The main screen's view model over the radar and problem-parcel repositories. */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val radarRepository: RadarRepository,
    private val problemShipmentRepository: ProblemShipmentRepository
) : ViewModel()
