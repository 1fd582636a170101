package com.velmebex.common.invoice

import com.velmebex.core.fragment.BaseFragment

/** Base of the invoice application page, laid out from getLayoutRes. */
open class InvoiceBaseFragment : BaseFragment()
