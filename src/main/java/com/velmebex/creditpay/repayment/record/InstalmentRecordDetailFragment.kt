package com.velmebex.creditpay.repayment.record

import androidx.fragment.app.Fragment

/** The instalment record detail page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class InstalmentRecordDetailFragment : Fragment()
