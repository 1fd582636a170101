package com.velmebex.express.fill

import com.velmebex.enterpriseuser.fill.BaseFillFragment
import dagger.hilt.android.AndroidEntryPoint

/** The consumer parcel form; named by the app's DI component (HiltComponents / SingletonComponent), which injects it as a BaseFillFragment. */
@AndroidEntryPoint(BaseFillFragment::class)
class CFillFragment : Hilt_CFillFragment()
