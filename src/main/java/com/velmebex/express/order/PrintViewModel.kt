package com.velmebex.express.order

import androidx.lifecycle.ViewModel
import com.velmebex.express.printer.print.PrintRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The label print view model over its repository. */
@HiltViewModel
class PrintViewModel @Inject constructor(private val repository: PrintRepository) : ViewModel()
