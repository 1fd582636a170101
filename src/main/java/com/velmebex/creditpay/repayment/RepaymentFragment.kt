package com.velmebex.creditpay.repayment

import androidx.fragment.app.Fragment

/** The repayment page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class RepaymentFragment : Fragment()
