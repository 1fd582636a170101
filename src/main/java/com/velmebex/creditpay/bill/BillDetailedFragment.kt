package com.velmebex.creditpay.bill

import androidx.fragment.app.Fragment

/** The credit bill detail page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class BillDetailedFragment : Fragment()
