package com.velmebex.creditpay.repayment.instalment

import androidx.fragment.app.Fragment

/** The instalment success page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class InstalmentSuccessFragment : Fragment()
