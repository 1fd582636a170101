package com.velmebex.creditpay.authentication

import androidx.fragment.app.Fragment

/** The credit authentication first step page; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
class FirstStepFragment : Fragment()
