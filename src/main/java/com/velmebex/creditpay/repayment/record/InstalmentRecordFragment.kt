package com.velmebex.creditpay.repayment.record

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/** The instalment record page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(Fragment::class)
class InstalmentRecordFragment : Hilt_InstalmentRecordFragment()
