package com.velmebex.common.invoice

import com.velmebex.core.fragment.BaseFragment

/** Base of the invoice list pages, which build their own view (getLayoutView). */
open class BaseInvoiceFragment : BaseFragment()
