package com.velmebex.creditpay.repayment.record

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/** The instalment record detail page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(Fragment::class)
class InstalmentRecordDetailFragment : Hilt_InstalmentRecordDetailFragment()
