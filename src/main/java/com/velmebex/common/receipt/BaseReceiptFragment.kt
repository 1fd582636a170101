package com.velmebex.common.receipt

import com.velmebex.core.fragment.BaseFragment

/** Base of the receipt list page, which builds its own view (getLayoutView). */
open class BaseReceiptFragment : BaseFragment()
