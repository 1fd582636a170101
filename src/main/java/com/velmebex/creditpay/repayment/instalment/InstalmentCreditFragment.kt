package com.velmebex.creditpay.repayment.instalment

import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint

/** The instalment credit page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(Fragment::class)
class InstalmentCreditFragment : Hilt_InstalmentCreditFragment()
