package com.velmebex.creditpay.home

import androidx.fragment.app.Fragment
import com.velmebex.express.scheme.FcpSchemeImpl
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The credit-pay home page; named by the app's DI component (HiltComponents / SingletonComponent), which gives it its scheme handler. */
@AndroidEntryPoint(Fragment::class)
class CreditPayHomeFragment : Hilt_CreditPayHomeFragment() {

    @Inject
    lateinit var fcpSchemeImpl: FcpSchemeImpl
}
