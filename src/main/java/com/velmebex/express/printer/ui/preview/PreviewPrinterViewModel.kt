package com.velmebex.express.printer.ui.preview

import androidx.lifecycle.ViewModel
import com.velmebex.express.printer.print.PrintRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The print preview view model over its repository. */
@HiltViewModel
class PreviewPrinterViewModel @Inject constructor(private val repository: PrintRepository) : ViewModel()
