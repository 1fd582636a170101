package com.velmebex.enterpriseuser.fill

import dagger.hilt.android.AndroidEntryPoint

/** The parcel form with its fee calculation; named by the app's DI component (HiltComponents / SingletonComponent), which injects it as a BaseFillFragment. */
@AndroidEntryPoint(BaseFillFragment::class)
class BaseFillFeeCalcFragment : Hilt_BaseFillFeeCalcFragment()
