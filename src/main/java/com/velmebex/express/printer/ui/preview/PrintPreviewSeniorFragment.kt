package com.velmebex.express.printer.ui.preview

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/** The senior print preview page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(Fragment::class)
class PrintPreviewSeniorFragment : Hilt_PrintPreviewSeniorFragment()
