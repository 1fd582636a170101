package com.velmebex.enterpriseuser.record

import com.velmebex.enterpriseuser.fill.BaseFillFragment
import dagger.hilt.android.AndroidEntryPoint

/** The enterprise alter-parcel form; named by the app's DI component (HiltComponents / SingletonComponent), which injects it as a BaseFillFragment. */
@AndroidEntryPoint(BaseFillFragment::class)
class BAlterParcelFragment : Hilt_BAlterParcelFragment()
