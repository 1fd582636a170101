package com.velmebex.express.parcel.query.ui

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint

/** The parcel query activity; named by the app's DI component (HiltComponents / SingletonComponent), which injects nothing into it. */
@AndroidEntryPoint(AppCompatActivity::class)
class ParcelQueryActivity : Hilt_ParcelQueryActivity()
