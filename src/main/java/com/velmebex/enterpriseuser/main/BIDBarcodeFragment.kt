package com.velmebex.enterpriseuser.main

import com.velmebex.express.main.IDBarcodeFragment
import dagger.hilt.android.AndroidEntryPoint

/** The enterprise form of the ID barcode page; named by the app's DI component, which injects it as an IDBarcodeFragment. */
@AndroidEntryPoint(IDBarcodeFragment::class)
class BIDBarcodeFragment : Hilt_BIDBarcodeFragment()
