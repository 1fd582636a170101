package com.velmebex.express.ui

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/** The order success page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(Fragment::class)
class OrderSuccessFragment : Hilt_OrderSuccessFragment()
