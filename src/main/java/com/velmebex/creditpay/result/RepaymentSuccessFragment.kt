package com.velmebex.creditpay.result

import androidx.fragment.app.Fragment

/** The repayment success page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class RepaymentSuccessFragment : Fragment()
